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
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp
import kotlinx.coroutines.delay
import org.json.JSONObject

private val ADMIN_SECTIONS = listOf(
    "آمار", "دسترسی ربات", "کاربران", "گروه\u200cها", "گزارش ورود", "فعالیت\u200cها",
    "اعلان\u200cها", "محتوا", "خطاها",
)

/**
 * Maps server event codes to Persian labels. A code missing from this map is shown raw in the
 * login log, so new codes still display without an entry here.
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
 * Pairs of filter key and chip label, shown in this order. The access view starts with the first
 * key, "problem", selected.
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
 * Shows "—" both when the key is absent and when it holds JSON null, since isNull is true for
 * either case.
 */
internal fun JSONObject.show(key: String): String =
    if (isNull(key)) "—" else opt(key).toString()

@Composable
fun AdminScreen() {
    // Held with remember, not rememberSaveable, so the selection returns to the stats view (index
    // 0) whenever this screen is composed again.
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
        // weight(1f) gives the view the height left under the chip row, so its lazy or scrolling
        // content gets a bounded height.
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

@Composable
private fun AdminStatsView() = Load(null, { App.api.adminStats() }) { d ->
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        item { Text(d.toString()) }
    }
}

@Composable
private fun AdminUsersView() {
    var q by remember { mutableStateOf("") }
    var applied by remember { mutableStateOf("") }
    // Debounce the search text before it is used as the query
    LaunchedEffect(q) {
        // Each keystroke changes q, which cancels this effect and starts it again, so applied
        // changes only after 350 ms without typing.
        delay(350)
        // Trimming makes "ali " and "ali" give the same query.
        applied = q.trim()
    }
    Column(Modifier.fillMaxSize()) {
        OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth().padding(horizontal = 16.dp),
            placeholder = { Text("جستجوی نام، شماره یا نقش") },
            leadingIcon = { Icon(Icons.Default.Search, null) }, singleLine = true,
            shape = RoundedCornerShape(14.dp))
        Box(Modifier.weight(1f), contentAlignment = Alignment.TopStart) {
            Load(applied, { App.api.adminUsers(applied) }) { d ->
                LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
                    item { Text("${d.size} کاربر", fontSize = 13.sp) }
                    items(d) { u -> Text(u.toString()) }
                }
            }
        }
    }
}

@Composable
private fun AdminGroupsView() = Load(null, { App.api.adminGroups() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        Text("${d.size} گروه", fontSize = 12.sp)
        for (g in d) Text(g.toString())
    }
}

@Composable
private fun AdminLoginsView() = Load(null, { App.api.adminLoginLog() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        for (e in d) {
            // Falls back to the raw event value, then to "?" when the entry has no event.
            val lab = EVENT_FA[e.opt("event")?.toString()] ?: e.opt("event")?.toString() ?: "?"
            Text("$lab — ${e.show("phone_number")}\n${e.show("ip")} · ${e.show("device")}\n${e.opt("createdAt")}")
        }
    }
}

@Composable
private fun AdminActivityView() = Load(null, { App.api.adminActivity() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${d.size} رویداد", fontSize = 12.sp)
        for (e in d) {
            Text("${e.show("first_name")} ${e.show("last_name")} [${e.show("phone")}]\n${e.show("type")} ${e.show("path")}\n${e.show("ip")} · ${e.opt("createdAt")}")
        }
    }
}

@Composable
private fun AdminErrorsView() = Load(null, { App.api.adminErrors() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${d.size} خطا", fontSize = 12.sp)
        for (e in d) {
            // optInt gives 0 when count is missing or not numeric.
            Text("${e.show("key")}\nتکرار: ${e.optInt("count")}\nآخرین: ${e.opt("last_seen")}\n${e.show("sample")}")
        }
    }
}

@Composable
private fun AdminNotesView() = Load(null, { App.api.adminNotes() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text("${d.size} یادداشت ذخیره شده", fontSize = 12.sp)
        for (n in d) Text(n.toString())
    }
}

@Composable
private fun AdminContentView() = Load(null, { App.api.adminSettings() }) { d ->
    Column(Modifier.verticalScroll(rememberScrollState()).padding(16.dp), verticalArrangement = Arrangement.spacedBy(8.dp)) {
        Text(d.toString())
    }
}

@Composable
private fun AdminAccessView() = Load(null, { App.api.adminAccess() }) { d ->
    var fil by remember { mutableStateOf("problem") }
    LazyColumn(contentPadding = PaddingValues(16.dp), verticalArrangement = Arrangement.spacedBy(6.dp)) {
        item { Row(Modifier.horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(6.dp)) {
            ACCESS_FILTERS.forEach { (k, l) ->
                FilterChip(selected = fil == k, onClick = { fil = k }, label = { Text(l) })
            }
        } }
        item { Text(d.toString()) }
    }
}
