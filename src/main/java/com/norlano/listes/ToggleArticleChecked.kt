/*
 * Edits the model with a copy taking checked from the given Boolean.
 */
package com.norlano.listes

internal class ToggleArticleChecked(
    private val model: ListsModel,
    private val article: Item,
) : (Boolean) -> Unit {
    override fun invoke(it: Boolean) {
        model.edit(article.copy(checked = it))
    }
}
