/*
 * Shows a two-step phone sign-in against a server address the user can edit, and keeps all of its
 * state in remembered values inside LoginScreen. sendCode checks the server text and the phone
 * locally, then calls App.api.requestCode, which moves the form to step 2 and starts a resend
 * countdown. verify sends the six-digit code and, when that call does not throw, stores
 * App.api.me() in App.me. The shared busy flag disables inputs and buttons while either request
 * runs. Two top-level helpers turn Persian digits into ASCII digits and clean the server text
 * before anything is sent.
 */
package ir.belladex.app

import androidx.compose.animation.AnimatedContent
import androidx.compose.animation.core.RepeatMode
import androidx.compose.animation.core.animateFloat
import androidx.compose.animation.core.infiniteRepeatable
import androidx.compose.animation.core.rememberInfiniteTransition
import androidx.compose.animation.core.tween
import androidx.compose.foundation.Image
import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.height
import androidx.compose.foundation.layout.imePadding
import androidx.compose.foundation.layout.navigationBarsPadding
import androidx.compose.foundation.layout.offset
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.layout.statusBarsPadding
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.foundation.verticalScroll
import androidx.compose.material3.Button
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.draw.clip
import androidx.compose.ui.graphics.Brush
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalClipboardManager
import androidx.compose.ui.res.painterResource
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.text.style.TextDirection
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import java.util.concurrent.CancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull

/**
 * Takes no parameters. It reads its starting values from App.store and writes its results to
 * App.store.phone, App.api.server and App.me.
 */
@Composable
fun LoginScreen() {
    // Coroutines started from sendCode and verify belong to this composition, so they are
    // cancelled when the screen leaves. That is why CancellationException is rethrown rather than
    // shown as an error.
    val scope = rememberCoroutineScope()
    val clipboard = LocalClipboardManager.current
    // The phone and server values are read from App.store only on the first composition, because
    // remember has no key. Later changes to the store do not reach these fields.
    var server by remember { mutableStateOf(App.store.baseUrl) }
    var phone by remember { mutableStateOf(App.store.phone) }
    var code by remember { mutableStateOf("") }
    // AnimatedContent animates between the two form layouts when this value changes.
    var step by remember { mutableIntStateOf(1) }     // 1: phone+send  2: code
    // Set only inside the launched requests. While true, the fields and buttons are disabled and
    // verify returns at once.
    var busy by remember { mutableStateOf(false) }
    var msg by remember { mutableStateOf<String?>(null) }
    // Chooses dxErr or dxOk as the colour of msg under the form.
    var isErr by remember { mutableStateOf(false) }
    // Counts the seconds left before a resend is allowed. It is filled from the server's reply in
    // sendCode.
    var cooldown by remember { mutableIntStateOf(0) }
    // Starts with the server editor open only when no address has been saved.
    var editServer by remember { mutableStateOf(App.store.baseUrl.isEmpty()) }

    // Cooldown ticker
    LaunchedEffect(cooldown) {
        // The effect is keyed on cooldown, so each decrement restarts it and schedules the next
        // tick. For example, 60 counts down in one-second steps to 0 and then stops. A new value
        // set during a pending delay cancels that tick and starts counting from the new value.
        if (cooldown > 0) {
            delay(1000)
            cooldown -= 1
        }
    }

    // Floating animation for the header logo; it reverses so the logo drifts up and down.
    val transition = rememberInfiniteTransition(label = "float")
    // Gives the logo a vertical offset in dp between -5 and 5, taking 1800 ms in each direction.
    val dy by transition.animateFloat(
        initialValue = -5f, targetValue = 5f,
        animationSpec = infiniteRepeatable(tween(1800), RepeatMode.Reverse),
        label = "dy",
    )

    // Uses a fixed Persian fallback text when the exception carries no message.
    fun fail(e: Exception) { msg = e.message ?: "خطای ناشناخته"; isErr = true }

    // Used by both the step-1 send button and the step-2 resend button. Its checks run
    // synchronously, so invalid input never starts a coroutine.
    fun sendCode() {
        val norm = normalizeServer(server)
        if (norm.isEmpty()) { msg = "آدرس سایت معتبر نیست."; isErr = true; return }
        // Validate the phone number locally before sending.
        val phoneDigits = phone.faDigitsToEn().filter { it.isDigit() }
        // Only the filtered digits are counted. "۰۹۱۲ ۳۴۵ ۶۷۸۹" yields 11 digits and passes. The
        // request itself sends phone.faDigitsToEn().trim(), which keeps any inner spaces or
        // dashes.
        if (phoneDigits.length < 10) {
            msg = "شماره‌ی موبایل را کامل وارد کن (مثل ۰۹۱۲۳۴۵۶۷۸۹)."; isErr = true; return
        }
        scope.launch {
            busy = true; msg = null
            try {
                App.api.server = norm; server = norm
                // requestCode returns a message and a cooldown in seconds. Assigning cd to
                // cooldown below starts the ticker.
                val (m, cd) = App.api.requestCode(phone.faDigitsToEn().trim())
                // Saves the number exactly as typed, Persian digits included, and only after the
                // request succeeds.
                App.store.phone = phone            // remember the number
                step = 2; code = ""; cooldown = cd; msg = m; isErr = false
                editServer = false                 // collapse the server editor after success
            } catch (e: CancellationException) { throw e } catch (e: Exception) { fail(e) }
            // Reached after both success and a caught error, so the form is re-enabled either way.
            busy = false
        }
    }

    // Called from typing, from pasting and from the button. The busy check stops a second request
    // when, for example, a six-digit entry has already triggered one before the button is pressed.
    fun verify(c: String) {
        if (busy) return                  // ignore while a request is running
        scope.launch {
            busy = true; msg = null
            try {
                // Sends the phone in the same form that requestCode used.
                App.api.verify(phone.faDigitsToEn().trim(), c)
                // Runs only if verify did not throw, so App.me is never set after a failed
                // verification.
                App.me = App.api.me()
            } catch (e: CancellationException) { throw e } catch (e: ApiException) { fail(e); code = "" } catch (e: Exception) { fail(e) }
            // On ApiException the catch above also clears the code, leaving the field empty for a
            // retry. Other errors keep the entered digits.
            busy = false
        }
    }

    // Brand header is inside the scrollable content so it scrolls with the form;
    // imePadding lifts the whole column above an open keyboard.
    Column(
        Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background)
            .verticalScroll(rememberScrollState())
            .imePadding(),
    ) {
        // ── Brand header (full-bleed gradient, scrolls with the form) ──
        Box(
            Modifier
                .fillMaxWidth()
                .background(
                    Brush.verticalGradient(listOf(dxBlue, dxBlueDark)),
                    RoundedCornerShape(bottomStart = 36.dp, bottomEnd = 36.dp),
                )
                // Pad the header content down past the status bar.
                .statusBarsPadding()
                .padding(top = 28.dp, bottom = 64.dp),
            contentAlignment = Alignment.Center,
        ) {
            Column(horizontalAlignment = Alignment.CenterHorizontally) {
                // The offset is applied before size, clip and border, so the circular frame moves
                // together with the image.
                Image(
                    painter = painterResource(R.drawable.logo),
                    contentDescription = "BellaDex",
                    modifier = Modifier
                        .offset(y = dy.dp)
                        .size(104.dp)
                        .clip(CircleShape)
                        .border(3.dp, Color.White.copy(alpha = 0.9f), CircleShape),
                )
                Spacer(Modifier.height(14.dp))
                Text(
                    "BellaDex",
                    color = Color.White, fontSize = 30.sp, fontWeight = FontWeight.ExtraBold,
                )
                Text(
                    "مدیریت هوشمند گروه‌های سروش پلاس",
                    color = Color.White.copy(alpha = 0.85f), fontSize = 14.sp,
                )
            }
        }

        // ── Form card (overlaps the header curve) ──
        Column(
            Modifier
                .padding(horizontal = 18.dp)
                .offset(y = (-36).dp)
                .fillMaxWidth()
                .clip(RoundedCornerShape(24.dp))
                .background(MaterialTheme.colorScheme.surface)
                .border(1.dp, MaterialTheme.colorScheme.outlineVariant, RoundedCornerShape(24.dp))
                .padding(20.dp),
            verticalArrangement = Arrangement.spacedBy(12.dp),
        ) {
            // The lambda uses s, the state given to each piece of content, not step. This lets the
            // outgoing layout keep drawing its own step while the transition runs.
            AnimatedContent(targetState = step, label = "step") { s ->
                Column(verticalArrangement = Arrangement.spacedBy(12.dp)) {
                    // Step 1 collects the phone number and, when needed, the server address.
                    if (s == 1) {
                        Text("ورود به حساب", style = MaterialTheme.typography.titleLarge)
                        Text(
                            "شماره‌ی موبایلت را وارد کن؛ رباط یک کد ۶ رقمی در پیوی سروش پلاس برایت می‌فرستد.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Input is only capped at 16 characters here. Digit conversion and the
                        // length check happen in sendCode.
                        OutlinedTextField(
                            value = phone, onValueChange = { phone = it.take(16) },
                            label = { Text("شماره‌ی موبایل") },
                            placeholder = { Text("09123456789") },
                            leadingIcon = { Text("📱") },
                            singleLine = true, modifier = Modifier.fillMaxWidth(), enabled = !busy,
                            shape = RoundedCornerShape(14.dp),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Phone),
                            // Force LTR so a numeric phone doesn't scramble inside an RTL form.
                            textStyle = TextStyle(
                                textAlign = TextAlign.Start,
                                textDirection = TextDirection.Ltr,
                                letterSpacing = 1.sp,
                                fontSize = 18.sp,
                            ),
                        )

                        // Server field is hidden behind an edit button once a server is saved.
                        if (editServer) {
                            // Holds raw text. It is normalized only when a code is sent.
                            OutlinedTextField(
                                value = server, onValueChange = { server = it },
                                label = { Text("آدرس سایت BellaDex") },
                                placeholder = { Text("https://yourdomain.example") },
                                leadingIcon = { Text("🌐") },
                                singleLine = true, modifier = Modifier.fillMaxWidth(), enabled = !busy,
                                shape = RoundedCornerShape(14.dp),
                                keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Uri),
                                textStyle = TextStyle(
                                    textAlign = TextAlign.Start,
                                    textDirection = TextDirection.Ltr,
                                ),
                            )
                            if (server.trim().startsWith("http://"))
                                Text("⚠️ این آدرس بدون HTTPS است؛ فقط برای تست استفاده کن.",
                                    color = dxWarn, style = MaterialTheme.typography.bodySmall)
                        } else {
                            Row(verticalAlignment = Alignment.CenterVertically) {
                                Text("سرور: ", color = MaterialTheme.colorScheme.onSurfaceVariant,
                                    style = MaterialTheme.typography.bodySmall)
                                Text(server.removePrefix("https://"),
                                    style = MaterialTheme.typography.bodySmall)
                                Spacer(Modifier.weight(1f))
                                // Reopens the editor; the saved address stays in the field.
                                TextButton(onClick = { editServer = true }) { Text("ویرایش") }
                            }
                        }

                        Button(
                            onClick = { sendCode() },
                            enabled = !busy,
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            // The spinner replaces the label while a request runs. The button is
                            // disabled at the same time.
                            if (busy) CircularProgressIndicator(
                                Modifier.size(22.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                                strokeWidth = 2.dp,
                            ) else Text("ارسال کد")
                        }
                    } else {
                        // Step 2 collects the code, offers a paste shortcut and allows a resend.
                        Text("کد تأیید", style = MaterialTheme.typography.titleLarge)
                        Text(
                            "کد ۶ رقمی که رباط در پیوی سروش پلاس فرستاد را وارد کن.",
                            color = MaterialTheme.colorScheme.onSurfaceVariant,
                            style = MaterialTheme.typography.bodyMedium,
                        )
                        // Persian digits are converted and a full 6-digit code is submitted automatically.
                        OutlinedTextField(
                            value = code,
                            onValueChange = { input ->
                                val digits = input.faDigitsToEn().filter { it.isDigit() }.take(6)
                                code = digits
                                if (digits.length == 6) verify(digits)
                            },
                            label = { Text("کد تأیید") }, singleLine = true,
                            leadingIcon = { Text("🔑") },
                            trailingIcon = {
                                // Paste a code from the clipboard
                                TextButton(onClick = {
                                    val pasted = clipboard.getText()?.text
                                    if (pasted != null) {
                                        // Uses the same filter as typing. Clipboard text "کد:
                                        // ۱۲۳۴۵۶" becomes "123456" and starts verification. Text
                                        // with more than six digits keeps only the first six.
                                        val digits = pasted.faDigitsToEn().filter { it.isDigit() }.take(6)
                                        code = digits
                                        if (digits.length == 6) verify(digits)
                                    }
                                }) { Text("چسباندن") }
                            },
                            modifier = Modifier.fillMaxWidth(), enabled = !busy,
                            shape = RoundedCornerShape(14.dp),
                            keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.NumberPassword),
                            textStyle = TextStyle(
                                textAlign = TextAlign.Center,
                                textDirection = TextDirection.Ltr,
                                letterSpacing = 8.sp,
                                fontSize = 26.sp,
                                fontWeight = FontWeight.Bold,
                            ),
                        )
                        // Enabled only with exactly six digits, which is the same condition that
                        // auto-submits from the field.
                        Button(
                            onClick = { verify(code) },
                            enabled = !busy && code.length == 6,
                            modifier = Modifier.fillMaxWidth().height(52.dp),
                            shape = RoundedCornerShape(14.dp),
                        ) {
                            if (busy) CircularProgressIndicator(
                                Modifier.size(22.dp),
                                color = MaterialTheme.colorScheme.onPrimary,
                                strokeWidth = 2.dp,
                            ) else Text("تأیید")
                        }
                        Row(
                            Modifier.fillMaxWidth(),
                            horizontalArrangement = Arrangement.SpaceBetween,
                        ) {
                            // Goes back to the phone step but keeps the phone text. cooldown keeps
                            // counting in the background.
                            TextButton(onClick = { step = 1; msg = null; code = "" }) {
                                Text("ویرایش شماره")
                            }
                            // Resending runs the full sendCode path again. On success that clears
                            // the code, sets a fresh cooldown and leaves the form on step 2.
                            OutlinedButton(
                                onClick = { sendCode() }, enabled = !busy && cooldown == 0,
                                shape = RoundedCornerShape(12.dp),
                            ) { Text(if (cooldown > 0) "ارسال مجدد ($cooldown)" else "ارسال مجدد") }
                        }
                    }
                }
            }
            // Sits outside AnimatedContent, so a message stays visible across the change between
            // steps.
            msg?.let { Text(it, color = if (isErr) dxErr else dxOk, style = MaterialTheme.typography.bodyMedium) }
        }

        // ── Hint: how to link the admin phone in Soroush ──
        Text(
            "اولین بار؟ در پیوی بات پنل سروش پلاس دستور /web را بزن و با دکمه‌ی «اشتراک شماره‌ی من» شمارهات را تأیید کن؛ بعد از آن همیشه با همین کد وارد می‌شوی.",
            modifier = Modifier
                .padding(horizontal = 28.dp)
                .offset(y = (-14).dp),
            color = MaterialTheme.colorScheme.onSurfaceVariant,
            textAlign = TextAlign.Center,
            style = MaterialTheme.typography.bodySmall,
        )

        // Bottom space above the navigation bar.
        Spacer(Modifier.navigationBarsPadding().height(24.dp))
    }
}

/** Persian and Arabic-Indic digits become 0-9; everything else stays. */
fun String.faDigitsToEn(): String = map { c ->
    when (c) { in '۰'..'۹' -> '0' + (c - '۰'); in '٠'..'٩' -> '0' + (c - '٠'); else -> c }
}.joinToString("")

/**
 * The server address as scheme://host[:port][/path] without a trailing slash; https:// is added when
 * no scheme is typed. Returns "" for input that is no http(s) address.
 */
fun normalizeServer(text: String): String {
    // Persian digits are converted first, for example in a port. Every trailing slash is then
    // removed, so " example.com// " becomes "example.com".
    var t = text.faDigitsToEn().trim().trimEnd('/')
    // Any inner whitespace rejects the input, because such text cannot be a single address.
    if (t.isEmpty() || t.any { it.isWhitespace() }) return ""
    if (!t.contains("://")) t = "https://$t"
    val u = t.toHttpUrlOrNull() ?: return ""
    if (!u.host.contains('.') && u.host != "localhost") return ""
    return t
}
