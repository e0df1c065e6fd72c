/*
 * Requests a userbot stop and toasts the reply, substituting a default when blank.
 */
package ir.belladex.app

suspend fun stopUserbot() {
    App.toast(App.api.userbotAction("stop").ifBlank { "متوقف شد" })
}
