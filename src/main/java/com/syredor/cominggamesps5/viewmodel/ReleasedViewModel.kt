/*
 * Exposes the released games as LiveData from its own GamesRepository and forwards favorite and
 * database updates to that repository unchanged.
 */
package com.syredor.cominggamesps5.viewmodel

import android.app.Application

import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LiveData

import com.syredor.cominggamesps5.model.GameEntity
import com.syredor.cominggamesps5.repository.GamesRepository

class ReleasedViewModel(application: Application) : AndroidViewModel(application) {

    private val repository = GamesRepository(application)
    /**
     * Read once when the view model is created; getAllReleasedGames returns this same instance
     * every time.
     */
    private var gamesList: LiveData<List<GameEntity>> = repository.getAllReleasedGames()

    fun getAllReleasedGames(): LiveData<List<GameEntity>> {
        return gamesList
    }

    fun updateFavorite(game: GameEntity) {
        repository.updateFavorite(game)
    }

    fun updateDatabase() {
        repository.updateDatabase()
    }
}
