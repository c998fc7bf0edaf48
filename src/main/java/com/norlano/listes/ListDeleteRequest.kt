/*
 * Sets the shared deletion state to a Deletion titled from the list's date and ordinal, holding a
 * DeleteListAction for it.
 */
package com.norlano.listes

import androidx.compose.runtime.MutableState

internal class ListDeleteRequest(
    private val list: ShoppingList,
    private val model: ListsModel,
    private val deletion: MutableState<Deletion?>,
) : () -> Unit {
    override fun invoke() {
        deletion.value = Deletion(
            listTitle(list.date, list.ordinal),
            DeleteListAction(model, list),
        )
    }
}
