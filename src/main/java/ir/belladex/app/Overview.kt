/*
 * Bundles a user with group counts, a learned count and activity entries.
 */
package ir.belladex.app

data class Overview(
    val user: UserInfo,
    val groups: Int,
    val activeGroups: Int,
    val disabledGroups: Int,
    val learned: Int,
    val activity: List<Activity>
)
