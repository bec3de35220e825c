/*
 * Holds its own GamesRepository, built from the application, and forwards favorite and database
 * updates to it unchanged.
 */
package com.syredor.cominggamesps5.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.syredor.cominggamesps5.model.GameEntity
import com.syredor.cominggamesps5.repository.GamesRepository

class FavoritesViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = GamesRepository(application)
    /**
     * Fetched once at construction, so every getAllFavorites call hands out this same LiveData
     * instance rather than a new query.
     */
    private var gamesList: LiveData<List<GameEntity>> = repository.getAllFavorites()

    fun getAllFavorites(): LiveData<List<GameEntity>> {
        return gamesList
    }

    fun updateFavorite(game: GameEntity) {
        repository.updateFavorite(game)
    }

    fun updateDatabase() {
        repository.updateDatabase()
    }
}
