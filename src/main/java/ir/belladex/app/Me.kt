/*
 * Holds a user's id, name, username, phone and admin flag, compared by value.
 */
package ir.belladex.app

data class Me(
    val userId: Long, val name: String, val username: String,
    val phone: String, val isAdmin: Boolean
)
