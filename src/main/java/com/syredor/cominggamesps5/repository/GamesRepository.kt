/*
 * Wraps the Room DAO for the rest of the app. Reads are passed straight through as LiveData
 * queries, while the favorite toggle and the feed refresh run in IO-dispatcher coroutines and
 * return their Job. updateDatabase downloads a JSON feed, parses it with Gson into Games and
 * upserts each entry by id. It then recomputes the released flag of every row against today's
 * date. The DAO is obtained once in init from the shared database singleton.
 */
package com.syredor.cominggamesps5.repository

import android.content.Context
import androidx.lifecycle.LiveData
import com.github.kittinunf.fuel.httpGet
import com.github.kittinunf.result.Result
import com.google.gson.Gson
import com.syredor.cominggamesps5.data.GameData
import com.syredor.cominggamesps5.data.Games
import com.syredor.cominggamesps5.model.GameEntity
import com.syredor.cominggamesps5.room.GamesDAO
import com.syredor.cominggamesps5.room.GamesDatabase
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

class GamesRepository(context: Context) {

    private var dao : GamesDAO
    init {
        val db = GamesDatabase.getDatabaseClient(context)
        this.dao = db.gamesDAO()

    }

    fun getAllComingGames(): LiveData<List<GameEntity>> {

        return this.dao.getAllComingGames()

    }

    fun getAllReleasedGames(): LiveData<List<GameEntity>> {

        return this.dao.getAllReleasedGames()

    }

    fun getAllFavorites(): LiveData<List<GameEntity>> {

        return this.dao.getAllFavorites()

    }

    /**
     * Toggles the favorite flag of every row that matches the game's name, not its id, so two
     * calls restore the original value.
     */
    fun updateFavorite(game: GameEntity): Job = CoroutineScope(Dispatchers.IO).launch {
        dao.updateFavorite(game.name)
    }

    fun getGame(gameId: Int): LiveData<GameEntity> {

        return this.dao.getGame(gameId)

    }

    fun deleteAllGames() {

        this.dao.deleteAllGames()

    }

    fun updateDatabase(): Job = CoroutineScope(Dispatchers.IO).launch {
        val url = System.getProperty("games.feed.url", "https://games-feed.example/cominggames.json")

        val gamesArray: MutableList<GameData> = mutableListOf<GameData>()

        // responseString blocks until the reply arrives, which is why this runs on Dispatchers.IO.
        // Only the Result from the triple is kept.
        val (_, _, result) = url
            .httpGet()
            .responseString()

        when (result) {
            is Result.Failure -> {
                // On failure the exception is only printed, and neither game data nor released
                // flags are touched.
                println(result.getException())
            }
            is Result.Success -> {
                val data = result.get()


                try {
                    val obj = Gson().fromJson(data, Games::class.java)
                    obj.games?.forEach{
                        gamesArray.add(it)
                    }
                    gamesArray.forEach{
                        // A count above zero updates only the content columns, so a stored
                        // favorite survives a refresh. New ids are inserted with favorite set to
                        // false.
                        if (dao.doesGameExist(it.id!!) != 0) {
                            dao.updateData(
                                it.id,
                                it.name.toString(),
                                it.description.toString(),
                                it.releasedate.toString(),
                                it.photo.toString(),
                                it.youtube.toString()
                            )
                        }
                        else {
                            dao.insertData(
                                gameEntity=GameEntity(
                                    it.id,
                                    it.name.toString(),
                                    it.description.toString(),
                                    it.releasedate.toString(),
                                    it.photo.toString(),
                                    it.youtube.toString(),
                                    false
                                )
                            )
                        }
                    }

                } catch (e: NullPointerException) {
                }
                // This runs after any successful download, even if parsing stopped early.
                // Formatting with Locale.US keeps the digits comparable as text against stored
                // dates, for example "2021-03-05" < "2021-11-20".
                dao.updateReleased(SimpleDateFormat("yyyy-MM-dd", Locale.US).format(Date()))
            }
        }

    }
}
