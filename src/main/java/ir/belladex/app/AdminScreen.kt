/*
 * Builds the admin area as one screen: a scrollable row of filter chips picks a section index, and
 * a when on that index shows one view for each section. Each view fetches its data through Load
 * with a call on App.api and renders it. Views that change data run the change through scope.act
 * and pass Load's reload callback as onDone. The users and notes views keep form and dialog state
 * in remembered state that child composables and dialogs read and clear, while the login and error
 * rows are printed field by field from JSON.
 */
package ir.belladex.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.lazy.LazyColumn
import androidx.compose.foundation.lazy.items
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.foundation.verticalScroll
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Search
import androidx.compose.material.icons.rounded.Block
import androidx.compose.material.icons.rounded.Bolt
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material.icons.rounded.ErrorOutline
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.People
import androidx.compose.material.icons.rounded.SmartToy
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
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
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import org.json.JSONObject

/**
 * Chip labels in display order; each label's position is the section index that the when in
 * AdminScreen maps to a view, so adding or reordering a label needs the same change there. Index 8
 * is reached only through the else branch.
 */
private val ADMIN_SECTIONS = listOf(
    "آمار", "دسترسی ربات", "کاربران", "گروه\u200cها", "گزارش ورود", "فعالیت\u200cها",
    "اعلان\u200cها", "محتوا", "خطاها",
)

/**
 * Maps login-log event codes to Persian labels for AdminLoginsView; a code missing here is shown
 * raw rather than dropped.
 */
internal val EVENT_FA = mapOf(
    "login" to "ورود موفق",
    "code_sent" to "ارسال کد",
    "verify_fail" to "کد اشتباه",
    "code_unknown_phone" to "شماره\u200cی ناشناخته",
    "code_blocked_user" to "کاربر مسدود",
    "code_send_failed" to "ارسال کد ناموفق",
    "code_rate_ip" to "محدودیت IP",
    "code_rate_phone" to "محدودیت شماره",
    "verify_blocked" to "ورود مسدود",
    "admin_block" to "مسدودسازی",
    "admin_unblock" to "رفع مسدودی",
)

/**
 * Ordered pairs of an ASCII filter code and its Persian label, kept as a List rather than a Map so
 * their order is preserved.
 */
internal val ACCESS_FILTERS = listOf(
    "problem" to "مشکل\u200cدار",
    "no_access" to "بدون دسترسی",
    "member" to "فقط عضو",
    "limited" to "دسترسی ناقص",
    "unknown" to "بررسی\u200cنشده",
    "ok" to "سالم",
    "all" to "همه",
)

/**
 * isNull is true both for a missing key and for JSON null, so either gives a dash; otherwise the
 * value's toString is used, e.g. {"count":3} gives "3" and {"ip":null} gives "—".
 */
internal fun JSONObject.show(key: String): String =
    if (isNull(key)) "—" else opt(key).toString()

@Composable
fun AdminScreen() {
    // Index of the chosen section, starting at the stats view; it is plain remembered state, so it
    // resets whenever AdminScreen leaves composition.
    var sec by remember { mutableIntStateOf(0) }
    Column(Modifier.fillMaxSize()) {
        Row(
            Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()).padding(horizontal = 12.dp, vertical = 8.dp),
            horizontalArrangement = Arrangement.spacedBy(8.dp),
            verticalAlignment = Alignment.Top,
        ) {
            ADMIN_SECTIONS.forEachIndexed { i, n ->
                FilterChip(selected = sec == i, onClick = { sec = i }, label = { Text(n) })
            }
        }
        // weight(1f) gives the section view all the height left under the chip row, so the views
        // that scroll vertically get a bounded height.
        Box(Modifier.weight(1f).fillMaxWidth(), contentAlignment = Alignment.TopStart) {
            when (sec) {
                0 -> AdminStatsView()
                1 -> AdminAccessView()
                2 -> AdminUsersView()
                3 -> AdminGroupsView()
                4 -> AdminLoginsView()
                5 -> AdminActivityView()
                6 -> AdminNotesView()
                7 -> AdminContentView()
                else -> AdminErrorsView()
            }
        }
    }
}

/**
 * Shows the stat counters as tiles; the bot tile uses connected for both its text and its color,
 * dxOk when connected and dxErr when not.
 */
@Composable
private fun AdminStatsView() = Load(null, { App.api.adminStats() }) { d ->
    Page {
        Tiles(listOf(
            Tile("کاربران وب", d.webUsers.fa(), Icons.Rounded.People, dxBlue),
            Tile("مسدود", d.blocked.fa(), Icons.Rounded.Block, dxErr),
            Tile("فعال ۲۴ ساعت", d.active24h.fa(), Icons.Rounded.Bolt, dxOk),
            Tile("نشست زنده", d.liveSessions.fa(), Icons.Rounded.Devices, dxBlue),
            Tile("گروه‌ها", d.groupsKnown.fa(), Icons.Rounded.Groups, dxBlue),
            Tile("گروه خاموش", d.groupsDisabled.fa(), Icons.Rounded.Block, dxWarn),
            Tile("خطاها", d.errors.fa(), Icons.Rounded.ErrorOutline, dxErr),
            Tile("ربات", if (d.connected) "متصل" else "قطع", Icons.Rounded.SmartToy, if (d.connected) dxOk else dxErr),
        ))
    }
}

@Composable
private fun AdminUsersView() {
    // q follows every keystroke, while applied holds the trimmed text that the request actually
    // uses.
    var q by remember { mutableStateOf("") }
    var applied by remember { mutableStateOf("") }
    val scope = rememberCoroutineScope()
    // Users picked in UsersPage for blocking or unblocking; a non-null value shows the block card
    // or the unblock dialog. They are created outside Load so UsersPage can set them and the card
    // and dialog can read them.
    val blockTarget = remember { mutableStateOf<AdminUser?>(null) }
    val unblockTarget = remember { mutableStateOf<AdminUser?>(null) }
    // Debounce the search text before it is used as the query
    LaunchedEffect(q) {
        // Each change of q restarts this effect and cancels the pending delay, so applied changes
        // only after 350 ms without typing; typing "ali" quickly yields one update, to "ali".
        delay(350)
        applied = q.trim()
    }
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("جستجوی نام، شماره یا نقش") },
            leadingIcon = { Icon(Icons.Default.Search, null) }, singleLine = true,
            shape = RoundedCornerShape(14.dp))
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            // applied is passed as Load's first argument as well as to the request, so the list
            // follows the settled search text rather than each keystroke.
            Load(applied, { App.api.adminUsers(applied) }) { d, reload ->
                Page {
                    // The block card sits inside the page above the list; its dismiss callback
                    // clears blockTarget, which removes the card.
                    blockTarget.value?.let { u -> BlockCard(u, scope, reload) { blockTarget.value = null } }
                    UsersPage(d, unblockTarget, blockTarget)
                }
                // The unblock dialog sits outside Page; dismissing it clears unblockTarget, and
                // confirming runs unblockUser through scope.act with reload as onDone.
                unblockTarget.value?.let { u ->
                    ConfirmDialog(
                        title = "آزاد کردن کاربر؟",
                        text = "${u.name.ifBlank { u.phone.fa() }} دوباره می‌تواند وارد شود.",
                        confirmText = "آزاد کن",
                        onConfirm = { scope.act(onDone = reload) { unblockUser(u) } },
                        onDismiss = { unblockTarget.value = null },
                    )
                }
            }
        }
    }
}

/**
 * Passes the loaded groups and the reload callback to AdminScreenContent, which renders them.
 */
@Composable
private fun AdminGroupsView() = Load(loader = { App.api.adminGroups() }) { d, reload ->
    AdminScreenContent(d, reload)
}

@Composable
private fun AdminLoginsView() = Load(null, { App.api.adminLoginLog() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (e in d) {
            // The label falls back from the mapped Persian text to the raw event code, then to "?"
            // when the event key is missing.
            val lab = EVENT_FA[e.opt("event")?.toString()] ?: e.opt("event")?.toString() ?: "?"
            Text("$lab — ${e.show("phone_number")}\n${e.show("ip")} · ${e.show("device")}\n${e.opt("createdAt")}")
        }
    }
}

@Composable
private fun AdminActivityView() = Load(null, { App.api.adminActivity() }) { d ->
    Page {
        Text("${d.size} رویداد", fontSize = 12.sp)
        HistoryListContent(d)
    }
}

@Composable
private fun AdminErrorsView() = Load(null, { App.api.adminErrors() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${d.size} خطا", fontSize = 12.sp)
        for (e in d) {
            // optInt gives 0 when count is missing or not a number, so such rows show a count of
            // zero.
            Text("${e.show("key")}\nتکرار: ${e.optInt("count")}\nآخرین: ${e.opt("last_seen")}\n${e.show("sample")}")
        }
    }
}

@Composable
private fun AdminNotesView() {
    val scope = rememberCoroutineScope()
    // Form fields, the busy flag and the note pending deletion are remembered outside Load and
    // passed as MutableState objects, so AdminNotesContent.Content can both read and set them.
    val title = remember { mutableStateOf("") }
    val body = remember { mutableStateOf("") }
    val kind = remember { mutableStateOf("info") }
    val busy = remember { mutableStateOf(false) }
    val del = remember { mutableStateOf<Note?>(null) }
    // A non-null del shows the delete confirmation; confirming deletes that note's id and runs
    // reload when done, and dismissing clears del.
    Load(loader = { App.api.adminNotes() }) { d, reload ->
        del.value?.let { n ->
            ConfirmDialog(
                title = "حذف اعلان؟", text = "«${n.title}» برای همیشه حذف می‌شود.",
                confirmText = "حذف", danger = true,
                onConfirm = { scope.act(onDone = reload) { App.api.adminNoteDelete(n.id) } },
                onDismiss = { del.value = null },
            )
        }
        Page {
            Text("${d.size} یادداشت ذخیره شده", fontSize = 12.sp)
            // with brings AdminNotesContent in as the receiver so its Content member can be
            // called.
            with(AdminNotesContent) { Content(d, scope, reload, title, body, kind, busy, del) }
        }
    }
}

@Composable
private fun AdminContentView() = Load(null, { App.api.adminSettings() }) { d ->
    val scope = rememberCoroutineScope()
    // remember has no key, so these fields take d's values once and then keep the admin's edits
    // even if d changes.
    var title by remember { mutableStateOf(d.heroTitle) }
    var sub by remember { mutableStateOf(d.heroSub) }
    var announcement by remember { mutableStateOf(d.announcement) }
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(title, { title = it }, Modifier.fillMaxWidth(), label = { Text("عنوان اصلی") })
        OutlinedTextField(sub, { sub = it }, Modifier.fillMaxWidth(), label = { Text("زیرعنوان") })
        OutlinedTextField(announcement, { announcement = it }, Modifier.fillMaxWidth(), label = { Text("اطلاعیه") })
        // Save sends all three fields together, and the toast is shown only through onOk.
        Button(onClick = { scope.act(onOk = { App.toast("ذخیره شد.") }) { App.api.adminSaveContent(title, sub, announcement) } }) {
            Text("ذخیره")
        }
    }
}

/**
 * Hands the access data and the reload callback to AdminScreenAccessContent.
 */
@Composable
private fun AdminAccessView() = Load(loader = { App.api.adminAccess() }) { d, reload ->
    AdminScreenAccessContent(d, reload)
}

/** Asks for a reason, then blocks [u]; shown in the page, above the list. */
@Composable
private fun BlockCard(u: AdminUser, scope: CoroutineScope, reload: () -> Unit, onDismiss: () -> Unit) {
    // The reason is local to the card and is sent trimmed; an empty field is sent as an empty
    // string.
    var reason by remember { mutableStateOf("") }
    DxCard {
        Text("مسدود کردن ${u.name.ifBlank { u.phone.fa() }}؟", style = MaterialTheme.typography.titleMedium)
        OutlinedTextField(reason, { reason = it }, Modifier.fillMaxWidth(), label = { Text("دلیل") }, singleLine = true)
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            // onDismiss is called right after act returns, in the same click, so the card closes
            // once the request has been started; reload runs through onDone.
            Button(onClick = { scope.act(onDone = reload) { App.api.adminBlock(u.userId, true, reason.trim()) }; onDismiss() },
                colors = ButtonDefaults.buttonColors(containerColor = dxErr)) { Text("مسدود کن") }
            TextButton(onClick = onDismiss) { Text("انصراف") }
        }
    }
}
