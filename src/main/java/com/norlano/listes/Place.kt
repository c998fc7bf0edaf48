/*
 * Places-table row: a named place with an icon, filed under a category by categoryId.
 */
package com.norlano.listes

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "places")
data class Place(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val categoryId: Long,
    val name: String,
    val icon: String
)
