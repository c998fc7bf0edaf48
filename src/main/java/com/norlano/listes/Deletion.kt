/*
 * Pairs a display name with the callback that performs a deletion.
 */
package com.norlano.listes

data class Deletion(val name: String, val action: () -> Unit)
