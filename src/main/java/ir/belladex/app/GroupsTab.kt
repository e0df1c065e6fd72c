package ir.belladex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Delete
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.School
import androidx.compose.material3.Button
import androidx.compose.material3.FilterChip
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.IconButton
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Learned reply modes: the trigger is the whole message, or a part of it. */
private val LEARN_MODES = linkedMapOf("exact" to "دقیق", "contains" to "شامل")

@Composable
fun GroupsTab() {
    val scope = rememberCoroutineScope()
    Load(loader = { App.api.groups() }) { groups, reload ->
        Page {
            if (groups.isEmpty()) EmptyState("گروهی نداری.", Icons.Rounded.Groups)
            groups.forEach { g -> DxCard { GroupCard(g, scope, reload) } }
        }
    }
}

@Composable
private fun ColumnScope.GroupCard(g: Group, scope: CoroutineScope, reload: () -> Unit) {
    var open by remember(g.gid) { mutableStateOf(false) }
    Row(verticalAlignment = Alignment.CenterVertically) {
        Column(Modifier.weight(1f)) {
            Text(g.title, style = MaterialTheme.typography.titleMedium)
            Text("پلن: ${g.plan}" + (g.subExpire?.let { "  ·  تا ${fmtTime(it)}" } ?: ""),
                style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
        }
        // A group the bot has left can't be switched on from here.
        Switch(g.botActive, onCheckedChange = { on -> scope.act(onDone = reload) { App.api.setBot(g.gid, on) } }, enabled = !g.botLeft)
    }
    Row(horizontalArrangement = Arrangement.spacedBy(6.dp)) {
        when {
            g.botLeft -> Badge("ربات خارج شده", Kind.ERR)
            g.botActive -> Badge("ربات روشن", Kind.OK)
            else -> Badge("ربات خاموش", Kind.WARN)
        }
        if (g.botLevel.isNotBlank()) Badge("سطح: ${g.botLevel}", Kind.INFO)
        if (g.isOwner) Badge("مالک", Kind.INFO)
    }
    if (g.locks.isNotEmpty()) KeyValue("قفل‌ها", g.locks.joinToString("، "))
    KeyValue("پاسخ‌های آموخته", g.learned.fa())
    TextButton(onClick = { open = !open }) { Text(if (open) "بستن آموزش‌ها" else "آموزش‌ها") }
    if (open) LearnSection(g.gid, scope)
}

@Composable
private fun LearnSection(gid: Long, scope: CoroutineScope) = Load(gid, { App.api.learnList(gid) }) { items, reload ->
    var trigger by remember { mutableStateOf("") }
    var reply by remember { mutableStateOf("") }
    var mode by remember { mutableStateOf(LEARN_MODES.keys.first()) }
    Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
        OutlinedTextField(trigger, { trigger = it }, Modifier.fillMaxWidth(), label = { Text("کلمه") }, singleLine = true, shape = RoundedCornerShape(14.dp))
        OutlinedTextField(reply, { reply = it }, Modifier.fillMaxWidth(), label = { Text("پاسخ") }, shape = RoundedCornerShape(14.dp))
        Row(horizontalArrangement = Arrangement.spacedBy(8.dp)) {
            LEARN_MODES.forEach { (k, l) -> FilterChip(selected = mode == k, onClick = { mode = k }, label = { Text(l) }) }
        }
        Button(onClick = { scope.act(onOk = { trigger = ""; reply = ""; reload() }) { App.api.learnAdd(gid, trigger.trim(), reply.trim(), mode) } },
            enabled = trigger.isNotBlank() && reply.isNotBlank(), shape = RoundedCornerShape(12.dp)) { Text("افزودن پاسخ") }
        if (items.isEmpty()) EmptyState("هنوز پاسخی آموزش داده نشده.", Icons.Rounded.School)
        items.forEach { item ->
            HorizontalDivider(color = MaterialTheme.colorScheme.outlineVariant)
            Row(verticalAlignment = Alignment.CenterVertically) {
                Column(Modifier.weight(1f)) {
                    Text(item.trigger, style = MaterialTheme.typography.titleMedium)
                    Text(item.reply, style = MaterialTheme.typography.bodySmall)
                }
                // Tapping the mode switches it to the other one.
                val next = LEARN_MODES.keys.firstOrNull { it != item.mode } ?: LEARN_MODES.keys.first()
                TextButton(onClick = { scope.act(onOk = reload) { App.api.learnMode(gid, item.id, next) } }) {
                    Text(LEARN_MODES[item.mode] ?: item.mode)
                }
                IconButton(onClick = { scope.act(onOk = reload) { App.api.learnDelete(gid, item.id) } }) {
                    Icon(Icons.Rounded.Delete, "حذف", tint = MaterialTheme.colorScheme.error)
                }
            }
        }
    }
}
