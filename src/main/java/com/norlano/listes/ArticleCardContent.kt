/*
 * Draws one article as a card body: a row with a checkbox and the name, then a right-aligned row
 * with rename and delete buttons. Each click handler comes from a builder function and is kept
 * with remember keyed on model and article, so it is rebuilt only when one of them changes.
 */
package com.norlano.listes

import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.style.TextDecoration
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.ArticleCardContent(article: Item, model: ListsModel,
                                   editor: MutableState<Editor?>,
                                   deletion: MutableState<Deletion?>) {
    Row(modifier = Modifier.fillMaxWidth().padding(8.dp),
        horizontalArrangement = Arrangement.Start,
        verticalAlignment = Alignment.CenterVertically) {
        // The checkbox keeps no state of its own; it shows article.checked and hands the change to
        // ToggleArticleChecked.
        Checkbox(checked = article.checked,
            onCheckedChange = remember(model, article) { ToggleArticleChecked(model, article) })

        // Tapping the name calls ToggleArticleAction, a separate path from the checkbox's
        // ToggleArticleChecked; the weight lets the name take the space left by the checkbox.
        Text(text = article.name, modifier = Modifier.weight(1f)
            .clickable(onClick = remember(model, article) { ToggleArticleAction(model, article) })
            .padding(vertical = 12.dp),
            color = if (article.checked) Color(0xFFA79BAF) else colors.onSurface,
            textDecoration = if (article.checked) TextDecoration.LineThrough else null)
    }
    // Top alignment and End arrangement push both buttons to the right under the name row.
    Row(modifier = Modifier.fillMaxWidth(),
        horizontalArrangement = Arrangement.End,
        verticalAlignment = Alignment.Top) {
        // Besides the article and model, these builders are given the caller's editor and deletion
        // states.
        TextButton(onClick = remember(article, model) { OpenArticleEditor(article, model, editor) },
            content = { Text("Renommer") })

        TextButton(onClick = remember(article, model) { ConfirmArticleDeletion(article, model, deletion) },
            content = { Text("Supprimer") })
    }
}
