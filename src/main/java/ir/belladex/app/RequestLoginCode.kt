package ir.belladex.app

import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState

/** درخواست کد ورود برای شماره‌ی وارد‌شده؛ اگر ورود کامل شده باشد صفحه دوباره بارگذاری می‌شود. */
suspend fun requestLoginCode(
    reload: () -> Unit,
    phone: MutableState<String>,
    consent: MutableState<Boolean>,
    step: MutableIntState,
    msg: MutableState<String?>,
    isErr: MutableState<Boolean>,
) {
    // An empty consent is still sent; phone is trimmed after faDigitsToEn converts digits.
    val (st, m) = App.api.userbotRequestCode(
        phone.value.faDigitsToEn().trim(),
        consent.value,
    )
    // "done" means login already finished, so reload skips the code step.
    if (st == "done") {
        reload()
    } else {
        // Any other status moves to step 2, showing the reply as non-error.
        step.intValue = 2
        msg.value = m
        isErr.value = false
    }
}
