/*
 * Immutable note record whose createdAt may be null; equality compares all six fields.
 */
package ir.belladex.app

data class Note(
    val id: Int,
    val title: String,
    val body: String,
    val kind: String,
    val createdAt: String?,
    val active: Boolean,
)
