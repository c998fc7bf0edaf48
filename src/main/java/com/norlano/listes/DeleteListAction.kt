package com.norlano.listes

/**
 * Deletes immediately; confirmation goes through ListDeleteRequest instead.
 */
internal class DeleteListAction(
    private val model: ListsModel,
    private val list: ShoppingList,
) : () -> Unit {
    /**
     * As a () -> Unit it fits any no-argument callback, such as a click.
     */
    override fun invoke() {
        model.delete(list)
    }
}
