/*
 * Room DAO: the Flow queries emit again whenever their tables change, and the suspend methods
 * insert, update and delete rows.
 */
package com.norlano.listes

import androidx.room.Dao
import androidx.room.Delete
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query
import androidx.room.Update
import kotlinx.coroutines.flow.Flow

@Dao
interface ListsDao {
    /**
     * Booleans are stored as 0 or 1, so DESC lists predefined categories first, then the others by
     * name ignoring case.
     */
    @Query("SELECT * FROM categories ORDER BY predefined DESC, name COLLATE NOCASE")
    fun categories(): Flow<List<Category>>

    @Query("SELECT * FROM places ORDER BY name COLLATE NOCASE")
    fun places(): Flow<List<Place>>

    @Query("SELECT * FROM lists")
    fun lists(): Flow<List<ShoppingList>>

    @Query("SELECT * FROM items")
    fun items(): Flow<List<Item>>

    /**
     * REPLACE overwrites a row with the same id, so this one call both creates and edits
     * categories.
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun add(category: Category): Long

    @Insert
    suspend fun add(place: Place): Long

    @Insert
    suspend fun add(list: ShoppingList): Long

    @Insert
    suspend fun add(item: Item): Long

    @Update
    suspend fun update(category: Category)

    @Update
    suspend fun update(place: Place)

    /**
     * If the place and date already have lists with ordinals 1 and 2, this returns 3; with no
     * lists, it returns 1.
     */
    @Query("SELECT COALESCE(MAX(ordinal), 0) + 1 FROM lists WHERE placeId = :placeId AND date = :date")
    suspend fun nextOrdinal(placeId: Long, date: String): Int

    @Delete
    suspend fun delete(place: Place)

    @Delete
    suspend fun delete(list: ShoppingList)

    @Update
    suspend fun update(item: Item)

    @Delete
    suspend fun delete(item: Item)
    /**
     * IGNORE skips rows whose id already exists, so seeding again keeps the categories already
     * stored.
     */
    @Insert(onConflict = OnConflictStrategy.IGNORE)
    suspend fun seed(categories: List<Category>)

    // Adds a new list numbered after the existing ones for the same place and date.
    suspend fun createList(placeId: Long, date: String) = add(ShoppingList(placeId = placeId, date = date, ordinal = nextOrdinal(placeId, date)))

    /**
     * Matches nothing for a predefined category, so those rows stay.
     */
    @Query("DELETE FROM categories WHERE id = :id AND predefined = 0")
    suspend fun deleteCategory(id: Long)

}
