/*
 * Immutable holder pairing access items with a running flag, progress figures, and string-keyed
 * counts and labels.
 */
package ir.belladex.app

data class AccessData(
    val items: List<AccessItem>,
    val running: Boolean,
    val done: Int,
    val total: Int,
    val counts: Map<String, Int>,
    val labels: Map<String, String>,
)
