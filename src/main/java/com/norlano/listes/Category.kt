/*
 * Room entity for the categories table; deleteCategory never removes a row marked predefined.
 */
package com.norlano.listes

import androidx.room.Entity
import androidx.room.PrimaryKey

@Entity(tableName = "categories")
data class Category(
    @PrimaryKey(autoGenerate = true)
    val id: Long = 0,
    val name: String,
    val icon: String,
    val predefined: Boolean = false
)
