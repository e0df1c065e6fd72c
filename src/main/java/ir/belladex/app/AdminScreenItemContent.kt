/*
 * Renders one group's card in the admin access list: the title, an id and last-check line, a
 * status badge, any missing permissions and a per-group recheck button. AdminScreenGroupCard wraps
 * the item, coroutine scope and reload callback in a private holder and runs its ColumnScope
 * invoke inside the caller's column. The button hands recheckAccess to scope.act, with reload as
 * the onDone callback.
 */
package ir.belladex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

/** Rechecks one group's access; the scan runs on the server. */
suspend fun recheckAccess(item: AccessItem) = App.api.adminAccessScan(item.gid)

/** One group's card in the bot access list. */
@Composable
fun ColumnScope.AdminScreenGroupCard(item: AccessItem, scope: CoroutineScope, reload: () -> Unit) =
    with(AdminScreenItemContent(item, scope, reload)) { invoke() }

/**
 * Holds the values captured from AdminScreenGroupCard so the composable body can use them without
 * passing them as parameters.
 */
private class AdminScreenItemContent(
    private val item: AccessItem,
    private val scope: CoroutineScope,
    private val reload: () -> Unit,
) {
    @Composable
    operator fun ColumnScope.invoke() {
        Row(verticalAlignment = Alignment.CenterVertically) {
            // weight(1f) gives the text column all leftover row width, which pushes the badge to
            // the row's end.
            Column(Modifier.weight(1f)) {
                Text(
                    text = item.title,
                    style = MaterialTheme.typography.titleMedium,
                )
                // checkedAt adds its formatted time after a dot separator only when non-null; when
                // it is null, the line shows just the id.
                val info = "شناسه ${item.gid.fa()}" +
                    (item.checkedAt?.let { "  ·  ${fmtTime(it)}" } ?: "")
                Text(
                    text = info,
                    style = MaterialTheme.typography.bodySmall,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                )
            }
            // The status maps to a badge kind: "ok" gives OK, "limited" gives WARN, and "error"
            // and "unknown" both give INFO. Any other string gives ERR.
            Badge(
                item.label,
                when (item.status) {
                    "ok" -> Kind.OK
                    "limited" -> Kind.WARN
                    "error" -> Kind.INFO
                    "unknown" -> Kind.INFO
                    else -> Kind.ERR
                },
            )
        }
        // This line is skipped for an empty list; otherwise the names are joined with an Arabic
        // comma, so ["a","b"] becomes "a، b".
        if (item.missing.isNotEmpty()) {
            Text(
                "کم‌دسترسی: " + item.missing.joinToString("، "),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        // بازبررسی تکی: وضعیت دسترسی همین مورد دوباره بررسی و سپس فهرست بارگذاری می‌شود.
        OutlinedButton(
            onClick = { scope.act(onDone = { reload() }) { recheckAccess(item) } },
            shape = RoundedCornerShape(12.dp),
        ) { Text("بازبررسی دسترسی") }
    }
}
