package com.norlano.listes

import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import java.time.LocalDate

internal class NewListButton(
    private val model: ListsModel,
    private val placeId: MutableState<Long?>,
    private val listId: MutableState<Long?>,
) {
    @Composable
    operator fun invoke(scope: LazyItemScope) {
        // Remembered per model and state holders, so recomposition reuses one click handler.
        val onClick = remember(model, placeId, listId) {
            {
                // Throws if no place is selected, so the button must only show with a place set.
                // The callback selects the new list once the model reports its id.
                model.addList(placeId.value!!, LocalDate.now().toString(), { listId.value = it })
            }
        }
        AddButton("+ Nouvelle liste", onClick)
    }
}
