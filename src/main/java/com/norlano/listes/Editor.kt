/*
 * Editor state: title, starting text, optional icon and a save callback.
 */
package com.norlano.listes

data class Editor(val title: String, val value: String = "", val icon: String? = null, val save: (name: String, icon: String) -> Unit)
