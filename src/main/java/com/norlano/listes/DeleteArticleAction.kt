/*
 * Removes the captured article from the model each time it is invoked.
 */
package com.norlano.listes

internal class DeleteArticleAction(
    private val model: ListsModel,
    private val article: Item,
) : () -> Unit {
    override fun invoke() {
        model.delete(article)
    }
}
