/*
 * Renders an admin list of groups from AccessData that can be narrowed by a status chip and a
 * search query, and calls reload every three seconds while d.running is true. Chip and query state
 * are remembered, so changing either recomposes and recomputes shown from d.items; the header and
 * group cards share one coroutine scope and the reload callback.
 */
package ir.belladex.app

import androidx.compose.foundation.horizontalScroll
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.rememberScrollState
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Search
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.Icon
import androidx.compose.material3.LinearProgressIndicator
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay

@Composable
fun AdminScreenAccessContent(d: AccessData, reload: () -> Unit) {
    // The filter starts as "problem", so the first view lists only problem groups, not every
    // group.
    val scope = rememberCoroutineScope(); var filter by remember{mutableStateOf("problem")}; var q by remember{mutableStateOf("")}
    // ▶ تیک زنده: تا وقتی شناسایی جاریه لیست هر چند ثانیه یه بار تازه میشه
    LaunchedEffect(d.running, d.done) {
        // The effect restarts when running or done changes value; while running, it reloads every
        // three seconds, even when a reload keeps both.
        while (d.running) {
            delay(3000)
            reload()
        }
    }
    // The "problem" filter matches three statuses and any other key needs an exact status match; a
    // blank query matches everything. For example, q " 12 " is trimmed to "12" and matches gid
    // 4123.
    val shown = d.items.filter { g ->
        (filter == "all" || (if (filter == "problem") g.status in listOf("no_access","member","limited") else g.status == filter)) &&
        (q.isBlank() || g.title.contains(q.trim(), ignoreCase = true) || g.gid.toString().contains(q.trim()))
    }
    Page {
        DxCard { AdminScreenHeaderCard(d, scope, reload) }
        OutlinedTextField(q, { q = it }, Modifier.fillMaxWidth(), singleLine = true, shape = RoundedCornerShape(14.dp), placeholder = { Text("جستجوی گروه…") }, leadingIcon = { Icon(Icons.Rounded.Search, null) })
        Row(Modifier.fillMaxWidth().horizontalScroll(rememberScrollState()), horizontalArrangement = Arrangement.spacedBy(8.dp), verticalAlignment = Alignment.Top) {
            ACCESS_FILTERS.forEach { (k, l) -> FilterChip(selected = filter == k, onClick = { filter = k }, label = { AdminScreenFilterLabel(l) }) }
        }
        // Tells a list with no groups apart from one where the filter hides every group.
        if (shown.isEmpty()) EmptyState(if (d.items.isEmpty()) "گروهی ثبت نشده." else "موردی با این فیلتر نیست 🎉", Icons.Rounded.Groups)
        shown.forEach { g -> DxCard { AdminScreenGroupCard(g, scope, reload) } }
    }
}

/** Scan progress, the count of each status under its label, and the scan-all button. */
@Composable
private fun AdminScreenHeaderCard(d: AccessData, scope: CoroutineScope, reload: () -> Unit) {
    Text("دسترسی ربات در گروه‌ها", style = MaterialTheme.typography.titleMedium)
    if (d.running) {
        Text("در حال بررسی: ${d.done.fa()} از ${d.total.fa()}", style = MaterialTheme.typography.bodySmall)
        LinearProgressIndicator(progress = { if (d.total > 0) d.done.toFloat() / d.total else 0f }, Modifier.fillMaxWidth())
    }
    d.counts.forEach { (k, n) -> KeyValue(d.labels[k] ?: k, n.fa()) }
    Button(onClick = { scope.act(onDone = reload) { App.api.adminAccessScan() } }, enabled = !d.running,
        shape = RoundedCornerShape(12.dp)) { Text("بررسی همه‌ی گروه‌ها") }
}

@Composable
private fun AdminScreenFilterLabel(l: String) = Text(l)
