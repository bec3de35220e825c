/*
 * Exposes the coming-games LiveData from its own GamesRepository, forwards favorite and database
 * updates to it, and requests a database update on construction.
 */
package com.syredor.cominggamesps5.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.syredor.cominggamesps5.model.GameEntity
import com.syredor.cominggamesps5.repository.GamesRepository

class HomeViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = GamesRepository(application)
    private var gamesList: LiveData<List<GameEntity>> = repository.getAllComingGames()

    /**
     * Initializers run in declaration order, so repository is set before this call; placing this
     * block above it would break.
     */
    init {
        updateDatabase()
    }

    fun getAllComingGames(): LiveData<List<GameEntity>> {
        return gamesList
    }

    fun updateDatabase() {
        repository.updateDatabase()
    }

    fun updateFavorite(game: GameEntity) {
        repository.updateFavorite(game)
    }
}
