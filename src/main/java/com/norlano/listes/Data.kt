/*
 * Built-in categories with fixed ids 1 to 6, all marked predefined, used to seed the categories
 * table.
 */
package com.norlano.listes

val initialCategories = listOf(
    Category(1, "Épicerie", "🛒", true),
    Category(2, "Pharmacie", "💊", true),
    Category(3, "Quincaillerie", "🔧", true),
    Category(4, "Sport", "🏀", true),
    Category(5, "École", "🎒", true),
    Category(6, "Travail", "💼", true),
)
