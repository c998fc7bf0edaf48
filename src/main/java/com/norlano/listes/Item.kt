/*
 * Items-table row linked to a list by listId, with a checked flag.
 */
package com.norlano.listes

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "items")
data class Item(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val listId: Long,
    val name: String,
    val checked: Boolean = false
)
