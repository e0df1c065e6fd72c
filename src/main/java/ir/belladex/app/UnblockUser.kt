/*
 * Calls the admin API block endpoint with false for this user's id.
 */
package ir.belladex.app

suspend fun unblockUser(user: AdminUser) {
    App.api.adminBlock(user.userId, false, "")
}
