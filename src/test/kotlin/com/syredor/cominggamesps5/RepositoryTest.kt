/*
 * Checks GamesRepository against a games file served by FeedServer. Each test serves games, runs
 * refresh, which blocks on updateDatabase's Job, and then reads the repository's LiveData queries
 * through await. The tests cover the split by release date, in-place updates that keep favorites,
 * failed or empty responses, a null id, flipping favorites by name, deletion, and the result
 * library's runCatching.
 */
package com.syredor.cominggamesps5

import com.github.kittinunf.result.Result
import com.github.kittinunf.result.runCatching
import com.syredor.cominggamesps5.model.GameEntity
import com.syredor.cominggamesps5.repository.GamesRepository
import org.junit.Assert.assertEquals
import org.junit.Assert.assertThrows
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import kotlin.concurrent.thread

/** The feed refresh, the repository's calls and result's runCatching. */
@RunWith(RobolectricTestRunner::class)
class RepositoryTest : FeedTestBase() {
    /**
     * A new repository on each access. All of them share the one database that FeedTestBase resets
     * after each test.
     */
    val repository get() = GamesRepository(app)

    /**
     * Sorted, so the tests do not depend on the order a query returns.
     */
    fun ids(games: List<GameEntity>) = games.map { it.id }.sorted()

    @Test
    fun refreshFillsTheDatabaseAndSplitsComingFromReleasedByDate() {
        // A game released today still counts as coming: ids 1 and 2 are coming, and id 3 is
        // released.
        serve(game(1, "Tomorrow", 1), game(2, "Today", 0), game(3, "Yesterday", -1))
        refresh()
        assertEquals(listOf(1, 2), ids(repository.getAllComingGames().await()))
        assertEquals(listOf(3), ids(repository.getAllReleasedGames().await()))
        assertTrue(repository.getAllComingGames().await().none { it.favorite })
    }

    @Test
    fun refreshUpdatesKnownGamesInPlaceAndKeepsTheirFavorite() {
        serve(game(1, "Alpha", 5), game(2, "Beta", 5))
        refresh()
        join(repository.updateFavorite(repository.getGame(1).await()))
        // Alpha moves into the past with a new description, so the same row is updated and becomes
        // released.
        serve(game(1, "Alpha", -2).replace("About Alpha", "Out now"), game(2, "Beta", 5))
        refresh()
        val alpha = repository.getGame(1).await()
        assertEquals("Out now", alpha.description)
        assertTrue(alpha.favorite && alpha.released)
        assertEquals(listOf(2), ids(repository.getAllComingGames().await()))
    }

    @Test
    fun failedRequestOrBodyWithoutGamesLeavesTheRows() {
        serve(game(1, "Alpha", 5))
        refresh()
        // A body without games, then a stopped server: neither refresh changes the stored row.
        folder.root.resolve("cominggames.json").writeText("{}")
        refresh()
        feed.stop()
        refresh()
        assertEquals(listOf(1), ids(repository.getAllComingGames().await()))
    }

    @Test
    fun gameWithoutIdStopsTheRefreshAfterTheGamesBeforeIt() {
        // The null id ends the refresh, so Gamma after it is never stored.
        serve(game(1, "Alpha", 5), game(2, "Beta", 5).replace("\"id\":2", "\"id\":null"), game(3, "Gamma", 5))
        refresh()
        assertEquals(listOf(1), ids(repository.getAllComingGames().await()))
    }

    @Test
    fun updateFavoriteFlipsEveryGameOfThatName() {
        serve(game(1, "Twin", 5), game(2, "Twin", -5), game(3, "Other", 5))
        refresh()
        // Flipping goes by name: the copy's id 9 matches no row, yet rows 1 and 2, both named
        // Twin, become favorites and Other does not.
        join(repository.updateFavorite(repository.getGame(3).await().copy(id = 9, name = "Twin")))
        assertEquals(listOf(1, 2), ids(repository.getAllFavorites().await { it.size == 2 }))
        join(repository.updateFavorite(repository.getGame(1).await()))
        assertEquals(listOf<Int>(), ids(repository.getAllFavorites().await { it.isEmpty() }))
    }

    @Test
    fun getGameAndDeleteAllGames() {
        serve(game(1, "Alpha", 5), game(2, "Beta", -5))
        refresh()
        assertEquals("Beta", repository.getGame(2).await().name)
        // Runs deleteAllGames on another thread and waits for it before reading.
        thread { repository.deleteAllGames() }.join()
        assertEquals(listOf<Int>(), ids(repository.getAllReleasedGames().await { it.isEmpty() }))
        assertEquals(listOf<Int>(), ids(repository.getAllComingGames().await()))
    }

    @Test
    fun runCatchingWrapsValuesAndExceptionsButNotErrors() {
        assertEquals(Result.success(4), runCatching { 2 + 2 })
        assertEquals(Result.success(3), "abc".runCatching { length })
        val failure = runCatching { "x".toInt() }
        assertTrue(failure is Result.Failure && failure.error is NumberFormatException)
        assertTrue("x".runCatching { error("bad") } is Result.Failure)
        // Errors such as AssertionError and StackOverflowError pass through runCatching instead of
        // becoming a Result.Failure.
        assertThrows(AssertionError::class.java) { runCatching { throw AssertionError() } }
        assertThrows(StackOverflowError::class.java) { 1.runCatching { throw StackOverflowError() } }
    }
}
