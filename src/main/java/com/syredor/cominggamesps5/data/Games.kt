/*
 * Wraps a list of GameData; the list itself may be null.
 */
package com.syredor.cominggamesps5.data

data class Games(
    val games: List<GameData>?
)
