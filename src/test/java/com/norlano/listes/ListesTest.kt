package com.norlano.listes

import androidx.compose.ui.test.hasScrollAction
import androidx.compose.ui.test.hasText
import androidx.compose.ui.test.junit4.createAndroidComposeRule
import androidx.compose.ui.test.onNodeWithText
import androidx.compose.ui.test.performScrollToNode
import androidx.test.ext.junit.runners.AndroidJUnit4
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith

@RunWith(AndroidJUnit4::class)
class ListesTest {
    @get:Rule
    val app = createAndroidComposeRule<MainActivity>()

    /** Scrolls the screen's list to the node with this text, waiting for it to be there. */
    private fun show(text: String) {
        app.waitUntil(5_000) {
            runCatching { app.onNode(hasScrollAction()).performScrollToNode(hasText(text)) }.isSuccess
        }
        app.onNodeWithText(text).assertExists()
    }

    @Test
    fun startShowsHomeScreen() {
        show("Listes")
        show("Catégories")
        listOf("Épicerie", "Pharmacie", "Quincaillerie", "Sport", "École", "Travail").forEach(::show)
        show("Partager l'application")
        show("Version 1.0")
    }
}
