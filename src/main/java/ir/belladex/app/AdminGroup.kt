package ir.belladex.app

/**
 * Equality covers all seven fields, so a changed plan or level differs.
 */
data class AdminGroup(
    val gid: Long, val title: String, val plan: String,
    val active: Boolean, val level: String, val left: Boolean,
    val username: String,
)
