/*
 * Room database over the four entity tables at schema version 3, exposing one DAO.
 */
package com.norlano.listes

import android.content.Context
import androidx.room.Database
import androidx.room.Room
import androidx.room.RoomDatabase

@Database(entities = [Category::class, Place::class, ShoppingList::class, Item::class], version = 3)
abstract class ListsDatabase : RoomDatabase() {
    abstract fun dao(): ListsDao

    companion object {
        /**
         * Builds the database from the application context, so no activity context is held by it.
         */
        fun open(context: Context): ListsDatabase = Room.databaseBuilder(
            context.applicationContext,
            ListsDatabase::class.java,
            "norlano-listes.db"
        ).build()
    }
}
