/*
 * Requests a userbot start and toasts the reply, or a default if blank.
 */
package ir.belladex.app

suspend fun startUserbot() {
    App.toast(App.api.userbotAction("start").ifBlank { "شروع شد" })
}
