/*
 * Edits the model with a copy whose checked flag is inverted.
 */
package com.norlano.listes

internal class ToggleArticleAction(
    private val model: ListsModel,
    private val article: Item,
) : () -> Unit {
    override fun invoke() {
        model.edit(article.copy(checked = !article.checked))
    }
}
