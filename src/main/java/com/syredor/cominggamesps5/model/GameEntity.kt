package com.syredor.cominggamesps5.model

/**
 * Non-null fields; favorite is held only here, with no counterpart in GameData.
 */
data class GameEntity(
    var id: Int,
    var name: String,
    var description: String,
    var releasedate: String,
    var photo: String,
    var youtube: String,
    var favorite: Boolean
)
