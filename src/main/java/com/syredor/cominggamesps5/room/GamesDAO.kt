/*
 * Declares the Room queries over the GamesEntity table. The LiveData queries re-emit whenever the
 * table changes. The other queries run synchronously, so the repository calls them from IO
 * coroutines.
 */
package com.syredor.cominggamesps5.room

import androidx.lifecycle.LiveData
import androidx.room.Dao
import androidx.room.Insert
import androidx.room.Query
import com.syredor.cominggamesps5.model.GameEntity

@Dao
interface GamesDAO {

    @Query("SELECT * FROM GamesEntity")
    fun getAllGames() : LiveData<List<GameEntity>>

    @Query("SELECT * FROM GamesEntity WHERE favorite = 1")
    fun getAllFavorites() : LiveData<List<GameEntity>>

    /**
     * Because 1 - favorite maps 0 to 1 and 1 to 0, calling this twice restores the original value.
     */
    @Query("UPDATE GamesEntity set favorite = 1 - favorite where name  = :name")
    fun updateFavorite(name: String)

    @Query("SELECT * FROM GamesEntity WHERE released=0")
    fun getAllComingGames() : LiveData<List<GameEntity>>

    @Query("SELECT * FROM GamesEntity WHERE released=1")
    fun getAllReleasedGames() : LiveData<List<GameEntity>>

    @Query("SELECT * FROM GamesEntity WHERE id=:id")
    fun getGame(id: Int) : LiveData<GameEntity>

    @Query ("DELETE FROM GamesEntity")
    fun deleteAllGames()

    /**
     * A result of 0 means the id is not stored yet, and any other count means it is.
     */
    @Query ("SELECT Count(*) FROM GamesEntity WHERE id=:id")
    fun doesGameExist(id: Int): Int

    @Insert
    fun insertData(gameEntity: GameEntity)

    @Query("UPDATE GamesEntity SET name = :name, description = :description, releasedate = :releasedate, photo = :photo, youtube = :youtube WHERE id = :id")
    fun updateData(id: Int, name: String, description: String, releasedate: String, photo: String, youtube: String)

    /**
     * A game is released once its yyyy-MM-dd release date lies before today's.
     */
    @Query("UPDATE GamesEntity SET released = releasedate < :today")
    fun updateReleased(today: String)

    @Query ("SELECT description FROM GamesEntity")
    fun getDescription() : String



}
