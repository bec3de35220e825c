/*
 * Holds one game's id, texts, date and media links; every field is nullable.
 */
package com.syredor.cominggamesps5.data

data class GameData(
    val id: Int?,
    val name: String?,
    val description: String?,
    val releasedate: String?,
    val photo: String?,
    val youtube: String?
)
