/*
 * Builds the personal-account screen. MineTab loads the account state through Load and shows
 * either a login wizard or a status panel, depending on s.loggedIn. MineLogin walks through three
 * steps: phone with consent, login code, then two-step password. It keeps all input and progress
 * in remembered state and runs each server step through one local run helper, which manages the
 * busy flag and the message. MineStatus shows the running state, restart count, last error and
 * log, and passes reload as onDone to act for its start, stop and delete actions.
 */
package ir.belladex.app

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.DeleteForever
import androidx.compose.material.icons.rounded.PlayArrow
import androidx.compose.material.icons.rounded.Stop
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.Button
import androidx.compose.material3.Checkbox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontFamily
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

import java.util.concurrent.CancellationException

import kotlinx.coroutines.launch

@Composable
fun MineTab() {
    // Personal userbot panel.
    Load(loader = { App.api.userbot() }) { s, reload ->
        Page { if (s.loggedIn) MineStatus(s, reload) else MineLogin(s, reload) }
    }
}

@Composable
private fun MineLogin(s: UserbotState, reload: () -> Unit) {
    val scope = rememberCoroutineScope()
    // The starting step comes from the server state. pendingLogin true with needPassword false
    // gives 2, both true gives 3, and pendingLogin false gives 1. remember has no key, so this is
    // computed only on first composition, and a later s does not move the step.
    val step = remember { mutableIntStateOf(if (s.pendingLogin) (if (s.needPassword) 3 else 2) else 1) }
    val consent = remember { mutableStateOf(false) }
    // Prefilled with the number that doSavePhone's counterpart doPhone last saved to App.store, so
    // it survives leaving the screen.
    val phone = remember { mutableStateOf(App.store.phone) }
    val code = remember { mutableStateOf("") }
    val pw = remember { mutableStateOf("") }
    // While true, every input and button in the wizard is disabled, which keeps a second step from
    // starting while one is in flight.
    val busy = remember { mutableStateOf(false) }
    // A null message hides the message line under the step. isErr then picks its colour.
    val msg = remember { mutableStateOf<String?>(null) }
    val isErr = remember { mutableStateOf(false) }

    // Runs a login step, keeping the busy flag and the error message up to date.
    fun run(block: suspend () -> Unit) {
        // Launched in the composable's scope, so the job is cancelled if MineLogin leaves the
        // composition.
        scope.launch {
            busy.value = true
            msg.value = null
            try {
                block()
            } catch (e: CancellationException) {
                throw e
            } catch (e: ApiException) {
                msg.value = e.message
                isErr.value = true
            } catch (e: Exception) {
                // Other failures show their own message, or a fixed unknown-error text when they
                // carry none.
                msg.value = e.message ?: "خطای ناشناخته"
                isErr.value = true
            }
            // Reached after the block finishes or fails with a handled exception, and re-enables
            // the controls.
            busy.value = false
        }
    }

    fun doPhone() = run {
        // The number is stored only after requestLoginCode returns. A failing call throws first, so
        // the store and the step stay unchanged.
        requestLoginCode(reload, phone, consent, step, msg, isErr); App.store.phone = phone.value
    }

    // step, msg and isErr are handed over, so verifyLoginCode can move the wizard on or set a
    // message itself.
    fun doCode() = run {
        verifyLoginCode(reload, code, step, msg, isErr)
    }

    DxCard {
        Text("اکانت شخصی", style = MaterialTheme.typography.titleMedium)
    }

    DxCard {
        // Shows the current step against a fixed total of three, both numbers formatted with fa().
        Text("قدم ${step.intValue.fa()} از ${3.fa()}", color = MaterialTheme.colorScheme.primary, style = MaterialTheme.typography.labelMedium)
        when (step.intValue) {
            1 -> {
                Row(Modifier.fillMaxWidth().background(dxWarn.copy(alpha = 0.12f), RoundedCornerShape(14.dp)).padding(12.dp),
                    horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
                    Icon(Icons.Rounded.Warning, null, tint = dxWarn)
                    Text("با ورود، به این سرور اجازه می‌دهی ربات را به‌جای تو روی اکانتت اجرا کند؛ مثل وارد شدن در یک دستگاه جدید. فقط اگر به مالک این ربات اعتماد داری ادامه بده.",
                        style = MaterialTheme.typography.bodySmall)
                }
                Row(verticalAlignment = Alignment.CenterVertically) {
                    // The tick only gates the send button here. consent is also passed to
                    // requestLoginCode.
                    Checkbox(consent.value, { consent.value = it })
                    Text("می‌فهمم و اجازه‌ی اجرای ربات روی اکانت خودم را می‌دهم.", style = MaterialTheme.typography.bodySmall)
                }
                // Edits are cut to 16 characters. LTR direction keeps the digits in order inside a
                // right-to-left layout.
                OutlinedTextField(phone.value, { phone.value = it.take(16) }, Modifier.fillMaxWidth(), singleLine = true,
                    shape = RoundedCornerShape(14.dp), enabled = !busy.value,
                    textStyle = TextStyle(textDirection = TextDirection.Ltr, textAlign = TextAlign.Start),
                    label = { Text("شماره موبایل") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone))
                // Example: with consent ticked, a 10-character number enables sending. Nine
                // characters, an unticked box or a running step keep it disabled.
                Button(onClick = ::doPhone, enabled = !busy.value && consent.value && phone.value.length >= 10,
                    modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                    Text("ارسال کد")
                }
            }
            2 -> {
                Text("کد را خود سروش‌پلاس داخل برنامه برایت فرستاده (نه ربات).", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // Each edit runs through faDigitsToEn, then drops every non-digit and keeps at
                // most 8. Typing "12-34 5" leaves "12345".
                OutlinedTextField(code.value, { code.value = it.faDigitsToEn().filter { c -> c.isDigit() }.take(8) }, Modifier.fillMaxWidth(), singleLine = true,
                    shape = RoundedCornerShape(14.dp), enabled = !busy.value,
                    textStyle = TextStyle(textAlign = TextAlign.Center, letterSpacing = 6.sp, fontSize = 22.sp, textDirection = TextDirection.Ltr),
                    label = { Text("کد ورود") },
                    keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword))
                Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    // Needs at least 4 digits, so "123" keeps the button disabled.
                    Button(onClick = ::doCode, enabled = !busy.value && code.value.length >= 4, modifier = Modifier.weight(1f), shape = RoundedCornerShape(12.dp)) { Text("تأیید کد") }
                    // Going back only resets the step and clears the message. No server call is
                    // made, and the typed phone and code are kept.
                    TextButton(onClick = { step.intValue = 1; msg.value = null }) { Text("تغییر شماره") }
                }
            }
            else -> {
                // Reached for step 3 and for any other step value, since the when has no separate
                // branch for 3.
                Text("این اکانت رمز دومرحله‌ای دارد.", color = MaterialTheme.colorScheme.onSurfaceVariant, style = MaterialTheme.typography.bodySmall)
                // The password is stored exactly as typed, with no trimming, filtering or length
                // cap. The button below only needs it non-empty.
                OutlinedTextField(pw.value, { pw.value = it }, Modifier.fillMaxWidth(), singleLine = true,
                    shape = RoundedCornerShape(14.dp), enabled = !busy.value,
                    label = { Text("رمز دومرحله‌ای") },
                    visualTransformation = PasswordVisualTransformation(), keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password))
                // reload runs only after verifyLoginPassword's call returns without throwing. An error
                // leaves the user on this step with the message shown.
                Button(onClick = { run { verifyLoginPassword(reload, pw) } },
                    enabled = !busy.value && pw.value.isNotEmpty(), modifier = Modifier.fillMaxWidth(), shape = RoundedCornerShape(12.dp)) {
                    Text("ورود")
                }
            }
        }
        // Shown under whichever step is active. isErr selects dxErr or dxOk.
        msg.value?.let { Text(it, color = if (isErr.value) dxErr else dxOk, style = MaterialTheme.typography.bodyMedium) }
    }
}

@Composable
private fun MineStatus(s: UserbotState, reload: () -> Unit) {
    val scope = rememberCoroutineScope()
    var confirmDelete by remember { mutableStateOf(false) }
    // Destructive: ask before deleting the whole account.
    if (confirmDelete) {
        // The delete itself runs only from onConfirm, through act with reload as onDone.
        // Dismissing just clears the flag, which removes the dialog on the next composition.
        ConfirmDialog(
            title = "حذف کامل اکانت؟",
            text = "ربات متوقف می‌شود، سشن از سرور خارج می‌شود و همه‌ی داده‌های این اکانت (آموزش‌ها و تنظیمات) از سرور پاک می‌شود. برگشت ندارد.",
            confirmText = "حذف کامل", danger = true,
            onConfirm = { scope.act(onDone = { reload() }) { deleteUserbot() } },
            onDismiss = { confirmDelete = false },
        )
    }

    DxCard {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // A blank or whitespace-only account name falls back to a default label.
            Text(s.accountName.ifBlank { "اکانت من" }, style = MaterialTheme.typography.titleMedium, modifier = Modifier.weight(1f))
            // alive takes priority over status. Alive with status "error" still gives OK. Not
            // alive with "error" gives ERR, and any other status gives WARN.
            Badge(
                if (s.alive) "در حال اجرا" else if (s.status == "error") "خطا" else "متوقف",
                if (s.alive) Kind.OK else if (s.status == "error") Kind.ERR else Kind.WARN,
            )
        }
        KeyValue("شماره", s.phone.fa())
        KeyValue("ری‌استارت خودکار", s.restarts.fa())
        // The row appears only when lastError has non-whitespace text.
        if (!s.lastError.isBlank()) KeyValue("آخرین خطا", s.lastError)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            // Only one of stop or start is shown, chosen by s.alive. Both pass reload to act as
            // onDone, so the state is loaded again after the action.
            if (s.alive) OutlinedButton(onClick = { scope.act(onDone = { reload() }) { stopUserbot() } }, shape = RoundedCornerShape(12.dp)) {
                Icon(Icons.Rounded.Stop, null); Text("توقف")
            } else Button(onClick = { scope.act(onDone = { reload() }) { startUserbot() } }, shape = RoundedCornerShape(12.dp)) {
                Icon(Icons.Rounded.PlayArrow, null); Text("اجرا")
            }
            // Destructive: only opens the confirmation dialog.
            Button(onClick = { confirmDelete = true },
                colors = ButtonDefaults.buttonColors(containerColor = dxErr),
                shape = RoundedCornerShape(12.dp)) {
                Icon(Icons.Rounded.DeleteForever, null); Text("حذف کامل اکانت")
            }
        }
    }
    // Live log.
    DxCard {
        Text("لاگ ربات", style = MaterialTheme.typography.titleMedium)
        // Entries are joined with newlines. An empty log, or one holding only blank entries, gives
        // a blank string and shows the placeholder.
        val text = s.log.joinToString("\n").ifBlank { "هنوز لاگی نیست…" }
        // Monospace and LTR direction keep log lines aligned and left-to-right inside the
        // right-to-left screen.
        Text(text,
            modifier = Modifier.fillMaxWidth().background(Color(0xFF06101F), RoundedCornerShape(12.dp)).padding(12.dp),
            color = Color(0xFFBFE0FF),
            fontFamily = FontFamily.Monospace, fontSize = 11.sp,
            style = TextStyle(textDirection = TextDirection.Ltr))
    }
}
