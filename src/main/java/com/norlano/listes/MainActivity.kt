/*
 * Builds the single-activity Compose screen that lets the user drill down from categories to
 * places, then to dated lists, then to articles, all read from the flows of one ListsModel. The
 * level shown is chosen by three saveable nullable ids: each open callback sets the next id
 * inward, while back() and the home button clear them from the inside out. Edit and delete actions
 * don't change data straight away: they put an Editor or a Deletion into state, and the dialogs
 * drawn after the Scaffold call the model only on confirmation. The activity scopes the model to
 * itself and calls save() on it every time it stops.
 */
package com.norlano.listes

import android.content.Intent
import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.BackHandler
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.heightIn
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.text.KeyboardActions
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.AlertDialog
import androidx.compose.material3.Button
import androidx.compose.material3.Card
import androidx.compose.material3.FilterChip
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Scaffold
import androidx.compose.material3.SnackbarHost
import androidx.compose.material3.SnackbarHostState
import androidx.compose.material3.Surface
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.material3.darkColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.saveable.rememberSaveable
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.focus.FocusRequester
import androidx.compose.ui.focus.focusRequester
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.platform.LocalSoftwareKeyboardController
import androidx.compose.ui.text.input.ImeAction
import androidx.compose.ui.unit.dp
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * Text placed in EXTRA_TEXT of the share intent offered on the category level.
 */
internal const val shareMessage =
    "Découvre Oriel Listes ! Une petite application pratique pour organiser tes achats " +
        "et tes listes du quotidien. Une création Oriel 💜🧡"

private val purple = Color(0xFFBD83EF)

private val orange = Color(0xFFFFA43A)

/**
 * Dark scheme handed to MaterialTheme in onCreate, so every Material component below ListsApp
 * takes these colours, with purple as primary and orange as secondary.
 */
internal val colors =
    darkColorScheme(
        primary = purple,
        onPrimary = Color(0xFF241035),
        secondary = orange,
        background = Color(0xFF111018),
        onBackground = Color(0xFFF6F1FA),
        surface = Color(0xFF211B2D),
        onSurface = Color(0xFFF6F1FA),
    )

class MainActivity : ComponentActivity() {
    // viewModels() ties the model to this activity, so the same instance survives configuration
    // changes and is both rendered and saved.
    private val model: ListsModel by viewModels()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContent { MaterialTheme(colorScheme = colors) { ListsApp(model) } }
    }

    // The user is leaving: the notice confirms that every change is on the device.
    override fun onStop() {
        super.onStop()
        model.save()
    }
}

/**
 * Navigation has no back stack: the depth on screen is set only by which selection ids are null,
 * and the model's flows are collected with the lifecycle so collection pauses while the activity
 * is stopped.
 */
@Composable
fun ListsApp(model: ListsModel) {
    val categories by model.categories.collectAsStateWithLifecycle()
    val places by model.places.collectAsStateWithLifecycle()
    val lists by model.lists.collectAsStateWithLifecycle()
    val allItems by model.items.collectAsStateWithLifecycle()
    // The three selections use rememberSaveable so the current level survives activity recreation;
    // placeState and listState are kept as state objects so helpers below can write them directly.
    var categoryId by rememberSaveable { mutableStateOf<Long?>(null) }
    val placeState = rememberSaveable { mutableStateOf<Long?>(null) }
    var placeId by placeState
    val listState = rememberSaveable { mutableStateOf<Long?>(null) }
    var listId by listState
    // Dialog and pending deletion use plain remember, so an open dialog is not restored after the
    // activity is recreated.
    val dialogState = remember { mutableStateOf<Editor?>(null) }
    var dialog by dialogState
    val deletionState = remember { mutableStateOf<Deletion?>(null) }
    var deletion by deletionState
    // A lookup gives null when its id is missing from the collected list; the title then falls
    // back to the next outer name.
    val category = categories.firstOrNull { it.id == categoryId }
    val place = places.firstOrNull { it.id == placeId }
    val currentList = lists.firstOrNull { it.id == listId }
    val context = LocalContext.current
    val snackbar = remember { SnackbarHostState() }

    // Steps back one level: list, then place, then category.
    fun back() {
        when {
            listId != null -> listId = null
            placeId != null -> placeId = null
            else -> categoryId = null
        }
    }

    // Only enabled below the top level, so at the category list the system back press goes to
    // default handling instead of back().
    BackHandler(enabled = categoryId != null) { back() }
    // Keyed on the model, so one collector runs while ListsApp is composed; showSnackbar suspends
    // until the snackbar closes, which makes messages display one after another.
    LaunchedEffect(model) {
        model.messages.collect { message -> snackbar.showSnackbar(message) }
    }
    Scaffold(
        bottomBar = {
            if (categoryId != null) {
                Surface {
                    TextButton(
                        onClick = ::back,
                        modifier =
                            Modifier
                                .fillMaxWidth()
                                .padding(8.dp),
                    ) { Text("Retour") }
                }
            }
        },
        snackbarHost = { SnackbarHost(snackbar) },
    ) { insets ->
        LazyColumn(
            Modifier
                .fillMaxSize()
                .padding(insets)
                .imePadding(),
            contentPadding = PaddingValues(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            item {
                // Heading is the app label read from the package manager, not a fixed string.
                Text(
                    context.applicationInfo.loadLabel(context.packageManager).toString(),
                    style = MaterialTheme.typography.headlineMedium,
                )
            }
            item {
                Column {
                    Text(
                        when {
                            currentList != null -> listTitle(currentList.date, currentList.ordinal)
                            place != null -> place.name
                            category != null -> category.name
                            else -> "Catégories"
                        },
                        style = MaterialTheme.typography.titleLarge,
                    )
                    // Clears the deepest selection first, as back() does, so no stale id is left.
                    if (categoryId != null) {
                        TextButton({
                            listId = null
                            placeId = null
                            categoryId = null
                        }) { Text("Accueil") }
                    }
                }
            }
            when {
                // Branches test the ids from outer to inner, and the first null one picks the
                // level; this only stays consistent because ids are set inward by the open
                // callbacks and cleared outward.
                categoryId == null -> {
                    // Keys by id so row state follows its entry when the list changes.
                    items(categories, key = { it.id }) { entry ->
                        Entry(
                            entry.name,
                            { categoryId = entry.id },
                            {
                                // Edit copies the entry with the new name and icon and passes it
                                // to model.edit; the id and parent are kept.
                                dialog =
                                    Editor(
                                        title = "Modifier la catégorie",
                                        value = entry.name,
                                        icon = entry.icon,
                                        save = { name, icon -> model.edit(entry.copy(name = name, icon = icon)) },
                                    )
                            },
                        ) {
                            // Only records what to delete; model.delete runs from the confirmation
                            // dialog.
                            deletion = Deletion(name = entry.name, action = { model.delete(entry) })
                        }
                    }
                    item {
                        AddButton("Ajouter une catégorie") {
                            // An empty value marks the editor as new, which makes NameDialog label
                            // its confirm button "Ajouter".
                            dialog =
                                Editor(
                                    title = "Nouvelle catégorie",
                                    value = "",
                                    icon = "📋",
                                    save = { name, icon -> model.addCategory(name, icon) },
                                )
                        }
                    }
                    item {
                        // Sends plain text through the system chooser with no title, so the user
                        // picks the target app.
                        TextButton(
                            onClick = {
                                val send =
                                    Intent(Intent.ACTION_SEND)
                                        .setType("text/plain")
                                        .putExtra(Intent.EXTRA_TEXT, shareMessage)
                                context.startActivity(Intent.createChooser(send, null))
                            },
                            modifier = Modifier.fillMaxWidth(),
                        ) { Text("Partager l'application") }
                    }
                    item {
                        val version =
                            remember(context) {
                                // Looked up once per context rather than on every recomposition.
                                context.packageManager.getPackageInfo(context.packageName, 0).versionName
                            }
                        Text("Version $version", color = MaterialTheme.colorScheme.onSurfaceVariant)
                    }
                }
                placeId == null -> {
                    // Shows only places whose parent is the open category; when none match, the
                    // empty message appears but the add button below still does.
                    val available = places.filter { it.categoryId == categoryId }
                    if (available.isEmpty()) item { Empty("Aucun lieu pour le moment.") }
                    items(available, key = { it.id }) { entry ->
                        Entry(
                            entry.name,
                            { placeId = entry.id },
                            {
                                dialog =
                                    Editor(
                                        title = "Modifier le lieu",
                                        value = entry.name,
                                        icon = entry.icon,
                                        save = { name, icon -> model.edit(entry.copy(name = name, icon = icon)) },
                                    )
                            },
                        ) {
                            deletion = Deletion(name = entry.name, action = { model.delete(entry) })
                        }
                    }
                    item {
                        AddButton("Ajouter un lieu") {
                            // categoryId is a delegated var and can't be smart-cast, so let yields
                            // a non-null copy that the save callback captures as the new place's
                            // parent.
                            categoryId?.let { parent ->
                                dialog =
                                    Editor(
                                        title = "Nouveau lieu",
                                        value = "",
                                        icon = "🛒",
                                        save = { name, icon -> model.addPlace(parent, name, icon) },
                                    )
                            }
                        }
                    }
                }
                listId == null -> {
                    // Lists are filtered by the open place, the same way places are by category.
                    val available = lists.filter { it.placeId == placeId }
                    if (available.isEmpty()) item { Empty("Aucune liste pour le moment.") }
                    items(available, key = { it.id }) { entry ->
                        Entry(
                            listTitle(entry.date, entry.ordinal),
                            { listId = entry.id },
                            delete = ListDeleteRequest(entry, model, deletionState),
                        )
                    }
                    // Opening a new list skips the list picker: addList's callback selects the new
                    // list straight away, so the item view shows next.
                    item { NewListButton(model, placeState, listState)(this) }
                }
                else -> {
                    // Articles of the open list; each card's content receives the dialog and
                    // deletion holders so its own buttons can open the shared dialogs.
                    val available = allItems.filter { it.listId == listId }
                    if (available.isEmpty()) item { Empty("Aucun article pour le moment.") }
                    items(available, key = { it.id }) { entry ->
                        Card(Modifier.fillMaxWidth()) {
                            ArticleCardContent(entry, model, dialogState, deletionState)
                        }
                    }
                    // Receives listState so the new article can be tied to the open list.
                    item { NewArticleItem(model, listState, dialogState) }
                    // Extra room after the last row, so it can scroll past the lower edge.
                    item { Spacer(Modifier.height(64.dp)) }
                }
            }
        }
    }
    // Drawn outside the Scaffold so it covers any level; NameDialog calls dismiss, which clears
    // this state and removes the dialog from composition.
    dialog?.let { editorState ->
        NameDialog(editorState) { dialog = null }
    }
    // Confirm runs the stored action and then closes; cancel or a tap outside only clears the
    // state, so nothing is deleted.
    deletion?.let { pendingDeletion ->
        AlertDialog(
            onDismissRequest = { deletion = null },
            confirmButton = {
                TextButton(onClick = {
                    pendingDeletion.action()
                    deletion = null
                }) { Text("Supprimer") }
            },
            dismissButton = { TextButton(onClick = { deletion = null }) { Text("Annuler") } },
            title = { Text("Supprimer « ${pendingDeletion.name} » ?") },
            text = { Text("Cette action est définitive.") },
        )
    }
}

/**
 * Turns an ISO date string into a French heading; LocalDate.parse accepts only the yyyy-MM-dd form
 * and throws DateTimeParseException on anything else, empty input included.
 */
internal fun listTitle(
    date: String,
    ordinal: Int = 1,
): String {
    val parsed = LocalDate.parse(date)
    // Day without leading zero, abbreviated month name in Canadian French, and four-digit year;
    // the formatter is built on every call.
    val formatted = parsed.format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.CANADA_FRENCH))
    // The number is added only from the second onward: ordinal 2 gives "… (2)".
    val suffix = if (ordinal > 1) " ($ordinal)" else ""
    return "Liste du $formatted$suffix"
}

/**
 * A card whose full-width button opens the entry; the action row is left out entirely when neither
 * edit nor delete is given.
 */
@Composable
private fun Entry(
    name: String,
    open: () -> Unit,
    edit: (() -> Unit)? = null,
    delete: (() -> Unit)? = null,
) {
    Card(Modifier.fillMaxWidth()) {
        TextButton(
            onClick = open,
            modifier = Modifier
                .fillMaxWidth()
                .heightIn(min = 64.dp),
        ) { Text(name) }
        if (edit != null || delete != null) {
            Row(
                Modifier.fillMaxWidth(),
                horizontalArrangement = Arrangement.End,
            ) {
                if (edit != null) TextButton(edit) { Text("Modifier") }
                // Uses the scheme's error colour to set deletion apart from editing.
                if (delete != null) TextButton(delete) { Text("Supprimer", color = MaterialTheme.colorScheme.error) }
            }
        }
    }
}

@Composable
internal fun AddButton(
    label: String,
    action: () -> Unit,
) = Button(
    action,
    Modifier
        .fillMaxWidth()
        .heightIn(min = 56.dp),
) { Text(label) }

/**
 * Muted placeholder shown when a level has no entries.
 */
@Composable
private fun Empty(message: String) = Text(
    message,
    color = MaterialTheme.colorScheme.onSurfaceVariant,
    modifier = Modifier.padding(vertical = 20.dp),
)

@Composable
private fun NameDialog(
    editor: Editor,
    dismiss: () -> Unit,
) {
    // Seeded from the editor only when the dialog enters composition; since dialog is nulled on
    // every close, each opening starts from the editor's values.
    var value by rememberSaveable { mutableStateOf(editor.value) }
    // With no icon in the editor, "📋" is still passed to save, though no picker is shown.
    var icon by rememberSaveable { mutableStateOf(editor.icon ?: "📋") }
    val focus = remember { FocusRequester() }
    val keyboard = LocalSoftwareKeyboardController.current

    // Blank names are ignored, so the dialog stays open; otherwise the name is trimmed, so "
    // Pharmacie  " is saved as "Pharmacie", and the keyboard is hidden before dismissing.
    fun submit() {
        if (value.isNotBlank()) {
            editor.save(value.trim(), icon)
            keyboard?.hide()
            dismiss()
        }
    }

    AlertDialog(
        onDismissRequest = dismiss,
        confirmButton = {
            TextButton(
                onClick = { submit() },
                enabled = value.isNotBlank(),
            ) { Text(if (editor.value.isEmpty()) "Ajouter" else "Enregistrer") }
        },
        dismissButton = { TextButton(onClick = dismiss) { Text("Annuler") } },
        title = { Text(editor.title) },
        text = {
            Column(Modifier.verticalScroll(rememberScrollState())) {
                OutlinedTextField(
                    value = value,
                    onValueChange = { value = it },
                    label = { Text("Nom") },
                    singleLine = true,
                    keyboardOptions = KeyboardOptions(imeAction = ImeAction.Done),
                    keyboardActions = KeyboardActions(onDone = { submit() }),
                    modifier = Modifier
                        .fillMaxWidth()
                        .focusRequester(focus),
                )
                // Keyed to Unit, so focus and the keyboard are requested once each time the dialog
                // enters composition, not on every recomposition. It runs here, in the dialog's own
                // composition, once the field above carries the FocusRequester.
                LaunchedEffect(Unit) {
                    focus.requestFocus()
                    keyboard?.show()
                }
                // The picker appears only for editors created with an icon; the eight emojis
                // chunked by four give two rows of four.
                if (editor.icon != null) {
                    Text("Choisis une icône", Modifier.padding(top = 16.dp))
                    val icons = listOf("📋", "🛒", "💊", "🔧", "🏀", "🎒", "💼", "🏠")
                    icons.chunked(4).forEach { row ->
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceEvenly,
                        ) {
                            row.forEach { emoji ->
                                FilterChip(
                                    selected = icon == emoji,
                                    onClick = { icon = emoji },
                                    label = { Text(emoji) },
                                )
                            }
                        }
                    }
                }
            }
        },
    )
}
