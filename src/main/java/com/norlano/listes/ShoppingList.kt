/*
 * Lists-table row for a place and date; ordinal numbers the lists for that place on that date.
 */
package com.norlano.listes

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "lists")
data class ShoppingList(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val placeId: Long,
    val date: String,
    val ordinal: Int = 1
)
