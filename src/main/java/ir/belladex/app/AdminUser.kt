/*
 * Immutable user record; lastLogin alone may be null, and equality compares all eight fields.
 */
package ir.belladex.app

data class AdminUser(
    val userId: Long,
    val name: String,
    val username: String,
    val phone: String,
    val blocked: Boolean,
    val reason: String,
    val lastLogin: String?,
    val loginCount: Int,
)
