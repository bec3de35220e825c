/*
 * Room row for one game, keyed by id, with a favorite flag and a released flag that defaults to
 * false.
 */
package com.syredor.cominggamesps5.model

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "GamesEntity")
data class GameEntity(
    @PrimaryKey
    var id: Int,
    var name: String,
    var description: String,
    var releasedate: String,
    var photo: String,
    var youtube: String,
    var favorite: Boolean,
    // Set from releasedate on every refresh (GamesDAO.updateReleased).
    var released: Boolean = false
)
