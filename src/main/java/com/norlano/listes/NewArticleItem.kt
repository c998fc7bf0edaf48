/*
 * Shows an add button whose click opens an Editor titled "Nouvel article"; confirming it adds the
 * name to the current list.
 */
package com.norlano.listes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

@Composable
fun LazyItemScope.NewArticleItem(model: ListsModel, listId: MutableState<Long?>,
                                 editor: MutableState<Editor?>) {
    AddButton("+ Nouvel article",
        remember(model, listId) {
            {
                editor.value = Editor("Nouvel article") { name, _ ->
                    model.addItem(listId.value!!, name)
                }
            }
        })
}
