package com.norlano.listes

internal class RenameArticle(
    private val model: ListsModel,
    private val article: Item,
) : (String, String) -> Unit {
    // Only the name is used; the second editor value is ignored.
    override fun invoke(name: String, unused: String) {
        // Edits a copy of the captured article, keeping its other fields as captured.
        model.edit(article.copy(name = name))
    }
}
