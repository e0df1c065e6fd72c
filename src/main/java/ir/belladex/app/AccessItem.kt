/*
 * Immutable per-group record; only checkedAt may be null, and missing holds string entries.
 */
package ir.belladex.app

data class AccessItem(
    val gid: Long,
    val title: String,
    val status: String,
    val label: String,
    val detail: String,
    val checkedAt: String?,
    val missing: List<String>,
    val botDisabled: Boolean,
)
