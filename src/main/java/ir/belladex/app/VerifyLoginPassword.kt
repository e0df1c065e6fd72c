/*
 * Sends the second password with an empty code, toasts the reply, then reloads.
 */
package ir.belladex.app

import androidx.compose.runtime.MutableState

/** تأیید رمز دوم ۲FA. */
suspend fun verifyLoginPassword(reload: () -> Unit, pw: MutableState<String>) {
    App.toast(App.api.userbotVerify("", pw.value).second)
    reload()
}
