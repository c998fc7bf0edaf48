/*
 * Holds the app's categories, places, lists and items for the screens and runs every change to the
 * database in order. Each DAO query becomes shared state, while each change is queued as a suspend
 * block on an unbounded channel and consumed by the single coroutine started in init. That
 * coroutine first seeds the categories. It reports failures through the messages flow, and it
 * closes the database only after onCleared has closed the queue.
 */
package com.norlano.listes

import android.app.Application
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.cancel
import kotlinx.coroutines.job
import kotlinx.coroutines.channels.Channel
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.receiveAsFlow
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch

class ListsModel(application: Application) : AndroidViewModel(application) {
    private val database = ListsDatabase.open(application)
    private val dao = database.dao()
    /**
     * Eagerly starts collecting at construction, so values stay current before any screen
     * observes. An empty list is shown until the first query result arrives.
     */
    val categories = dao.categories().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val places = dao.places().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val lists = dao.lists().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    val items = dao.items().stateIn(viewModelScope, SharingStarted.Eagerly, emptyList())
    private val notices = Channel<String>(Channel.UNLIMITED)
    val messages = notices.receiveAsFlow()
    private val writes = Channel<suspend () -> Unit>(Channel.UNLIMITED)
    /**
     * Once set, this flag never resets, so save keeps warning about any earlier failure. Only the
     * write coroutine reads or sets it.
     */
    private var writeFailed = false
    /**
     * This scope is kept apart from viewModelScope so queued writes can still run after onCleared.
     */
    private val writeScope = CoroutineScope(SupervisorJob() + Dispatchers.Main.immediate)

    init {
        // Queued writes run one after another until the channel is closed in onCleared.
        writeScope.launch {
            try {
                dao.seed(initialCategories)
                for (block in writes) {
                    // Catching here keeps the loop alive, so one failed write does not stop the
                    // later ones.
                    try {
                        block()
                    } catch (_: Exception) {
                        writeFailed = true
                        notices.send("Enregistrement impossible. Réessaie, puis vérifie l’espace disponible.")
                    }
                }
            } finally {
                // Closing here, after the loop ends, keeps the database open until every queued
                // write has run, and until the flows of the cleared viewModelScope have stopped
                // observing it.
                viewModelScope.coroutineContext.job.join()
                database.close()
                writeScope.cancel()
            }
        }
    }

    /**
     * On an unlimited channel, trySend fails only after close, so changes requested after
     * onCleared are dropped.
     */
    private fun write(block: suspend () -> Unit) { writes.trySend(block) }

    fun addCategory(name: String, icon: String) = write {
        dao.add(Category(name = name, icon = icon))
    }

    fun edit(category: Category) = write { dao.update(category) }

    fun delete(category: Category) = write { dao.deleteCategory(category.id) }

    fun addPlace(categoryId: Long, name: String, icon: String) = write {
        dao.add(Place(categoryId = categoryId, name = name, icon = icon))
    }

    fun edit(place: Place) = write { dao.update(place) }

    fun delete(place: Place) = write { dao.delete(place) }

    /**
     * opened receives the new list's id once the insert has finished.
     */
    fun addList(placeId: Long, date: String, opened: (Long) -> Unit) = write {
        opened(dao.createList(placeId, date))
    }

    fun delete(list: ShoppingList) = write { dao.delete(list) }

    fun addItem(listId: Long, name: String) = write {
        dao.add(Item(listId = listId, name = name))
    }

    fun edit(item: Item) = write { dao.update(item) }

    fun delete(item: Item) = write { dao.delete(item) }

    /**
     * Because this is queued like a write, the message covers every change requested before it.
     */
    fun save() = write {
        notices.send(
            if (writeFailed) "Certaines modifications ont échoué. Vérifie tes articles avant de quitter."
            else "Tout est sauvegardé sur ton appareil.",
        )
    }

    /**
     * Closing the channel instead of cancelling lets the loop finish the pending writes and reach
     * the finally block.
     */
    override fun onCleared() { writes.close() }
}
