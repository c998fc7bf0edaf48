/*
 * Drives MainActivity through its French on-screen text to check categories, places, lists and
 * items end to end, and also checks persistence across restarts, the save and failure messages,
 * list naming, navigation and sharing. Each test uses the helpers, which build on one another:
 * eventually polls until a check passes, show scrolls the list to a text, click shows and then
 * taps it, and add opens a dialog, types a name, confirms and waits for the name to appear. The
 * two rules run in order: the ViewModel factory is reset before the compose rule starts the
 * activity.
 */
package com.norlano.listes

import android.content.Intent
import android.database.sqlite.SQLiteDatabase
import androidx.compose.ui.test.assert
import androidx.compose.ui.test.assertIsNotEnabled
import androidx.compose.ui.test.assertIsOff
import androidx.compose.ui.test.assertIsOn
import androidx.compose.ui.test.assertIsSelected
import androidx.compose.ui.test.hasAnyAncestor
import androidx.compose.ui.test.hasAnyChild
import androidx.compose.ui.test.hasParent
import androidx.compose.ui.test.hasScrollToIndexAction
import androidx.compose.ui.test.hasSetTextAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.isDialog
import androidx.compose.ui.test.isToggleable
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performClick
import androidx.compose.ui.test.performImeAction
import androidx.compose.ui.test.performScrollToNode
import androidx.compose.ui.test.performTextInput
import androidx.compose.ui.test.performTextReplacement
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.ViewModelProvider
import androidx.test.core.app.ActivityScenario
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.rules.ExternalResource
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import java.time.LocalDate
import java.time.format.DateTimeFormatter
import java.util.Locale

/**
 * The AndroidJUnit4 runner together with Robolectric's shadowOf lets these UI tests run on the
 * JVM.
 */
@RunWith(AndroidJUnit4::class)
class ListesTest {
    // Each test has an Application of its own, but AndroidViewModelFactory keeps the first in a
    // static, which would hand ListsModel the first test's database: a new process has none.
    @get:Rule(order = 0)
    val newProcess = object : ExternalResource() {
        // Order 0 makes this run before the compose rule (order 1) starts MainActivity, so the
        // first ViewModel request of each test creates a new factory bound to the current
        // Application; set(null, null) writes a static field, so it needs no receiver.
        override fun before() = ViewModelProvider.AndroidViewModelFactory::class.java
            .getDeclaredField("_instance").run { isAccessible = true; set(null, null) }
    }

    /**
     * Starts MainActivity before each test and exposes its activity and scenario, which later
     * tests close, stop or restart.
     */
    @get:Rule(order = 1)
    val app = createAndroidComposeRule<MainActivity>()

    // Room writes land asynchronously, so every look-up waits for its node.
    private fun eventually(check: () -> Unit) = app.waitUntil(10_000) { runCatching(check).isSuccess }

    /** Scrolls the screen's list to the node with this text. */
    private fun show(text: String) =
        eventually { app.onNode(hasScrollToIndexAction()).performScrollToNode(hasText(text)) }

    /**
     * Deletes also land asynchronously, so absence is polled too, not checked once.
     */
    private fun gone(text: String) = eventually { app.onNodeWithText(text).assertDoesNotExist() }

    /**
     * Scrolling first makes sure that a node outside the visible part of the list is composed
     * before it is tapped.
     */
    private fun click(text: String) {
        show(text)
        app.onNodeWithText(text).performClick()
    }

    /**
     * Limiting the match to nodes inside a dialog keeps a card button with the same label, such as
     * Supprimer, from turning one match into two.
     */
    private fun inDialog(text: String) = app.onNode(hasText(text) and hasAnyAncestor(isDialog()))

    /**
     * This needs exactly one editable node on screen, the open dialog's text field; onNode fails
     * when none or several match.
     */
    private fun field() = app.onNode(hasSetTextAction())

    /** The button labelled [label] in the card of the entry named [name]. */
    private fun onCard(label: String, name: String) = app.onNode(hasText(label) and hasParent(hasAnyChild(hasText(name))))

    /**
     * Finds the toggleable node that shares a parent with the item's text, which is the checkbox
     * in that item's row.
     */
    private fun checkbox(name: String) = app.onNode(isToggleable() and hasParent(hasAnyChild(hasText(name))))

    /**
     * The final show waits for the asynchronous insert, so the next step sees the new entry.
     */
    private fun add(button: String, name: String) {
        click(button)
        field().performTextInput(name)
        inDialog("Ajouter").performClick()
        show(name)
    }

    /** Opens a new list in a new place of Épicerie. */
    private fun openNewList() {
        // Every call adds a place named IGA under Épicerie, so each test calls this at most once.
        click("Épicerie")
        add("Ajouter un lieu", "IGA")
        click("IGA")
        // Waiting for the empty message confirms the place screen is open before its button is
        // tapped.
        show("Aucune liste pour le moment.")
        click("+ Nouvelle liste")
        show("Aucun article pour le moment.")
    }

    /**
     * Checks the six predefined categories and the footer entries that appear on a fresh start.
     */
    @Test
    fun startShowsHomeScreen() {
        show("Listes")
        show("Catégories")
        listOf("Épicerie", "Pharmacie", "Quincaillerie", "Sport", "École", "Travail").forEach(::show)
        show("Partager l'application")
        show("Version 1.0")
    }

    @Test
    fun categoriesAreAddedEditedAndDeleted() {
        // A predefined category stays after a confirmed Supprimer.
        show("Travail")
        onCard("Supprimer", "Travail").performClick()
        inDialog("Supprimer").performClick()

        click("Ajouter une catégorie")
        // Confirming is disabled while the name is empty and stays disabled when it holds only
        // spaces.
        inDialog("Ajouter").assertIsNotEnabled()
        field().performTextInput("   ")
        inDialog("Ajouter").assertIsNotEnabled()
        // The keyboard action on a blank name must leave the dialog open, which the title check on
        // the next line proves.
        field().performImeAction()
        inDialog("Nouvelle catégorie").assertExists()
        // The padded input must show up as plain Bureau, so the stored name has its spaces
        // trimmed.
        field().performTextReplacement("  Bureau ")
        inDialog("🏠").performClick()
        // With a name that is not blank, the keyboard action confirms just as the Ajouter button
        // does.
        field().performImeAction()
        show("Bureau")
        show("Travail")

        onCard("Modifier", "Bureau").performClick()
        // The edit dialog opens with the current name and icon already filled in.
        field().assert(hasText("Bureau"))
        inDialog("🏠").assertIsSelected()
        field().performTextReplacement("Maison")
        inDialog("💼").performClick()
        inDialog("Enregistrer").performClick()
        show("Maison")
        onCard("Modifier", "Maison").performClick()
        inDialog("💼").assertIsSelected()
        inDialog("Annuler").performClick()

        // Cancelling the confirmation must keep the category; only the second attempt deletes it.
        onCard("Supprimer", "Maison").performClick()
        inDialog("Annuler").performClick()
        show("Maison")
        onCard("Supprimer", "Maison").performClick()
        inDialog("Supprimer « Maison » ?").assertExists()
        inDialog("Supprimer").performClick()
        gone("Maison")
    }

    @Test
    fun placesAreAddedEditedAndDeleted() {
        click("Pharmacie")
        show("Aucun lieu pour le moment.")
        click("Ajouter un lieu")
        // A new place starts with 🛒 selected when no other icon is chosen.
        inDialog("🛒").assertIsSelected()
        field().performTextInput("Jean Coutu")
        inDialog("Ajouter").performClick()
        show("Jean Coutu")

        onCard("Modifier", "Jean Coutu").performClick()
        field().performTextReplacement("Uniprix")
        inDialog("💊").performClick()
        inDialog("Enregistrer").performClick()
        show("Uniprix")
        onCard("Modifier", "Uniprix").performClick()
        inDialog("💊").assertIsSelected()
        inDialog("Annuler").performClick()

        app.onNodeWithText("Retour").performClick()
        // Places belong to their category, so Uniprix must not appear under Sport.
        click("Sport")
        show("Aucun lieu pour le moment.")
        app.onNodeWithText("Uniprix").assertDoesNotExist()
        app.onNodeWithText("Retour").performClick()

        click("Pharmacie")
        show("Uniprix")
        onCard("Supprimer", "Uniprix").performClick()
        inDialog("Supprimer").performClick()
        show("Aucun lieu pour le moment.")
        gone("Uniprix")
    }

    @Test
    fun itemsAreAddedCheckedRenamedAndDeleted() {
        openNewList()
        add("+ Nouvel article", "Lait")
        add("+ Nouvel article", "Pain")

        checkbox("Lait").performClick()
        eventually { checkbox("Lait").assertIsOn() }
        // Tapping the item's name toggles its checkbox just as tapping the box does.
        app.onNodeWithText("Pain").performClick()
        eventually { checkbox("Pain").assertIsOn() }
        app.onNodeWithText("Pain").performClick()
        eventually { checkbox("Pain").assertIsOff() }
        checkbox("Lait").performClick()
        eventually { checkbox("Lait").assertIsOff() }

        // Renaming keeps the item in place; deleting Beurre must leave Lait untouched.
        onCard("Renommer", "Pain").performClick()
        field().assert(hasText("Pain"))
        field().performTextReplacement("Beurre")
        inDialog("Enregistrer").performClick()
        show("Beurre")
        onCard("Supprimer", "Beurre").performClick()
        inDialog("Supprimer").performClick()
        gone("Beurre")
        show("Lait")
    }

    @Test
    fun dataStaysAcrossRestarts() {
        add("Ajouter une catégorie", "Bureau")
        show("Travail")
        onCard("Modifier", "Travail").performClick()
        field().performTextReplacement("Boulot")
        inDialog("Enregistrer").performClick()
        show("Boulot")
        // Closing destroys the activity and clears its ListsModel; the next start seeds again.
        app.activityRule.scenario.close()
        // The relaunch reads the same database file: Bureau and the renamed Boulot are back, and
        // Travail is not seeded again after its rename.
        ActivityScenario.launch(MainActivity::class.java).use {
            show("Bureau")
            show("Boulot")
            app.onNodeWithText("Travail").assertDoesNotExist()
            // Adding after the relaunch checks that the new activity can still write.
            add("Ajouter une catégorie", "Chalet")
        }
    }

    @Test
    fun stoppingReportsTheSave() {
        add("Ajouter une catégorie", "Bureau")
        // Moving to CREATED stops the activity, which should trigger the save report shown after
        // it resumes.
        app.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        eventually { app.onNodeWithText("Tout est sauvegardé sur ton appareil.").assertExists() }
    }

    @Test
    fun aFailedWriteIsReported() {
        click("Sport")
        // A table gone behind Room's back makes the next place insert fail.
        SQLiteDatabase.openDatabase(app.activity.getDatabasePath("norlano-listes.db").path, null, 0)
            .use { it.execSQL("DROP TABLE places") }
        // This insert hits the dropped table, so the write fails and its error message must
        // appear.
        click("Ajouter un lieu")
        field().performTextInput("Aréna")
        inDialog("Ajouter").performClick()
        eventually { app.onNodeWithText("Enregistrement impossible. Réessaie, puis vérifie l’espace disponible.").assertExists() }
        // A stop after a failed write reports the failure instead of the all-saved message.
        app.activityRule.scenario.moveToState(Lifecycle.State.CREATED)
        app.activityRule.scenario.moveToState(Lifecycle.State.RESUMED)
        eventually { app.onNodeWithText("Certaines modifications ont échoué. Vérifie tes articles avant de quitter.").assertExists() }
    }

    @Test
    fun listsAreNumberedWithinADay() {
        // Builds the expected title for today in Canadian French, for example Liste du 5 mars 2024
        // for that date.
        val today = "Liste du " + LocalDate.now().format(DateTimeFormatter.ofPattern("d MMM yyyy", Locale.CANADA_FRENCH))
        openNewList()
        show(today)
        app.onNodeWithText("Retour").performClick()
        click("+ Nouvelle liste")
        show("Aucun article pour le moment.")
        // A second list made on the same day gets the suffix (2), so two list names never match.
        show("$today (2)")
        app.onNodeWithText("Retour").performClick()
        // Deleting the numbered list must leave the first one in place.
        show(today)
        onCard("Supprimer", "$today (2)").performClick()
        inDialog("Supprimer « $today (2) » ?").assertExists()
        inDialog("Supprimer").performClick()
        gone("$today (2)")
        show(today)
    }

    @Test
    fun navigationGoesUpAndHome() {
        openNewList()
        app.onNodeWithText("Retour").performClick()
        show("+ Nouvelle liste")
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        show("Ajouter un lieu")
        click("IGA")
        // Accueil jumps straight to the home screen from a place screen.
        click("Accueil")
        show("Catégories")
        click("Sport")
        show("Aucun lieu pour le moment.")
        // IGA was added under Épicerie, so Sport must not show it.
        app.onNodeWithText("IGA").assertDoesNotExist()
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        show("Catégories")
        // Back from a category returns home without finishing; one more back from home finishes
        // the activity.
        assertTrue(!app.activity.isFinishing)
        app.runOnUiThread { app.activity.onBackPressedDispatcher.onBackPressed() }
        assertTrue(app.activity.isFinishing)
    }

    @Test
    fun shareSendsTheMessage() {
        click("Partager l'application")
        // Robolectric records the intent the activity started, so the test can inspect it without
        // any chooser appearing.
        val chooser = shadowOf(app.activity).nextStartedActivity
        assertEquals(Intent.ACTION_CHOOSER, chooser.action)
        // The chooser wraps the real send intent in EXTRA_INTENT; the test checks its action, MIME
        // type and text.
        val send = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent::class.java)!!
        assertEquals(Intent.ACTION_SEND, send.action)
        assertEquals("text/plain", send.type)
        assertEquals(shareMessage, send.getStringExtra(Intent.EXTRA_TEXT))
    }
}
