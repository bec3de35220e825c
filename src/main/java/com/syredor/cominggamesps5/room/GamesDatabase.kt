/*
 * Defines the Room database, which holds only GameEntity, and hands out one shared instance per
 * process.
 */
package com.syredor.cominggamesps5.room

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase
import com.syredor.cominggamesps5.model.GameEntity

@Database(entities = [GameEntity::class], version = 1, exportSchema = false)
abstract class GamesDatabase() : RoomDatabase() {

    abstract fun gamesDAO(): GamesDAO

    companion object {
        @Volatile
        private var INSTANCE: GamesDatabase ?= null
        fun getDatabaseClient(context: Context): GamesDatabase {
            // The volatile read skips the lock once the database is built. The second check inside
            // synchronized stops two threads from both building it.
            if (INSTANCE != null) return INSTANCE!!

            synchronized(this) {
                if (INSTANCE == null) {
                    // With destructive migration, a schema version change drops the stored games
                    // instead of failing.
                    INSTANCE = Room.databaseBuilder(
                        context,
                        GamesDatabase::class.java,
                        "Games"
                    )
                        .fallbackToDestructiveMigration()
                        .build()
                }

                return INSTANCE!!
            }
        }
    }
}
