package ir.belladex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/**
 * تأیید کد.
 * اگر رمز دوم لازم باشد به مرحله‌ی رمز می‌رود، وگرنه پیام را نشان داده و دوباره بارگذاری می‌کند.
 */
suspend fun verifyLoginCode(
    reload: () -> Unit,
    code: MutableState<String>,
    step: MutableIntState,
    msg: MutableState<String?>,
    isErr: MutableState<Boolean>,
) {
    // An empty password marks this call as the code check.
    val (st, m) = App.api.userbotVerify(code.value, "")
    if (st == "password") {
        step.intValue = 3
        msg.value = m
        isErr.value = false
    } else {
        App.toast(m)
        reload()
    }
}
