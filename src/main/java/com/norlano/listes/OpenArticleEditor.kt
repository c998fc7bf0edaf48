/*
 * Sets the shared editor state to an Editor given the article's current name, with RenameArticle
 * as its save callback.
 */
package com.norlano.listes

import androidx.compose.runtime.MutableState

internal class OpenArticleEditor(
    private val article: Item,
    private val model: ListsModel,
    private val editor: MutableState<Editor?>,
) : () -> Unit {
    override fun invoke() {
        editor.value = Editor(
            "Modifier l’article",
            article.name,
            save = RenameArticle(model, article),
        )
    }
}
