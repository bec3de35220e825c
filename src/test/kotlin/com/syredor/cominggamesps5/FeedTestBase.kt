package com.syredor.cominggamesps5

import android.app.Application
import android.os.Looper
import androidx.lifecycle.LiveData
import com.syredor.cominggamesps5.repository.GamesRepository
import com.syredor.cominggamesps5.room.GamesDatabase
import gamesfeed.FeedServer
import kotlinx.coroutines.Job
import kotlinx.coroutines.runBlocking
import org.junit.After
import org.junit.Before
import org.junit.Rule
import org.junit.rules.TemporaryFolder
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import java.io.File
import java.time.Duration
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/** Serves each test's own games file from the feed stand-in and points the app's feed at it. */
abstract class FeedTestBase {
    @get:Rule
    val folder = TemporaryFolder()
    lateinit var feed: FeedServer
    val app: Application get() = RuntimeEnvironment.getApplication()

    @Before
    fun startFeed() {
        feed = FeedServer(folder.root)
        // Opened here on this test's context, so that work left over from an earlier test finds it.
        GamesDatabase.getDatabaseClient(app)
        System.setProperty("games.feed.url", feed.url + "cominggames.json")
    }

    @After
    fun stopFeed() {
        feed.stop()
        // The database is kept in a static; each test starts from an empty one.
        GamesDatabase.getDatabaseClient(app).close()
        // Clearing INSTANCE makes the next getDatabaseClient build a new database.
        GamesDatabase::class.java.getDeclaredField("INSTANCE").apply { isAccessible = true }.set(null, null)
        app.deleteDatabase("Games")
    }

    /** A feed entry released [days] from today. */
    fun game(id: Int, name: String, days: Int, date: String = day(days)) =
        """{"id":$id,"name":"$name","description":"About $name","releasedate":"$date",""" +
            """"photo":"${feed.url}card.png","youtube":"https://video.example/$name"}"""

    fun day(offset: Int): String {
        val calendar = Calendar.getInstance().apply { add(Calendar.DAY_OF_MONTH, offset) }
        // Locale.US keeps the digits ASCII whatever the default locale is.
        return SimpleDateFormat("yyyy-MM-dd", Locale.US).format(calendar.time)
    }

    fun serve(vararg games: String) {
        File(folder.root, "cominggames.json").writeText("""{"games":[${games.joinToString(",")}]}""")
        // Overwrites, since a test may serve more than once.
        File(javaClass.getResource("/card.png")!!.toURI()).copyTo(File(folder.root, "card.png"), true)
    }

    /**
     * Blocks until the repository's update job ends.
     */
    fun refresh() = join(GamesRepository(app).updateDatabase())

    fun join(job: Job) = runBlocking { job.join() }

    /** Runs the main looper until [done] holds, while Room and Picasso work on their threads. */
    fun until(done: () -> Boolean) {
        // Gives up after ten seconds of wall time.
        val end = System.currentTimeMillis() + 10_000
        while (true) {
            // Idles 50 ms of looper time, then sleeps 10 ms so Room's and Picasso's threads can
            // progress.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50))
            if (done()) return
            check(System.currentTimeMillis() < end) { "timed out" }
            Thread.sleep(10)
        }
    }

    fun <T> LiveData<T>.await(done: (T) -> Boolean = { true }): T {
        var seen: T? = null
        val observer = androidx.lifecycle.Observer<T> { seen = it }
        observeForever(observer)
        // seen holds the latest emission, so a stale first value is passed over while done rejects
        // it.
        until { seen?.let(done) ?: false }
        removeObserver(observer)
        return seen!!
    }
}
