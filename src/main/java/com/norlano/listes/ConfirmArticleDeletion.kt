/*
 * Sets the shared deletion state to a Deletion carrying the article's name and an action that
 * deletes it.
 */
package com.norlano.listes

import androidx.compose.runtime.MutableState

internal class ConfirmArticleDeletion(
    private val article: Item,
    private val model: ListsModel,
    private val deletion: MutableState<Deletion?>,
) : () -> Unit {
    override fun invoke() {
        deletion.value = Deletion(article.name, DeleteArticleAction(model, article))
    }
}
