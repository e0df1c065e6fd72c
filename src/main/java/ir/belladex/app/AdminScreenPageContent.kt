/*
 * Draws a note, a search field bound to q, and one card per group that matches the search. The
 * list is filtered again on every recomposition. The switches do not change anything themselves;
 * each one only passes its group to setTarget so the caller can confirm first.
 */
package ir.belladex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Switch
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp

@Composable
fun ColumnScope.AdminScreenPageContent(
    groups: List<AdminGroup>,
    q: MutableState<String>,
    setTarget: (AdminGroup?) -> Unit,
) {
    Text(
        "خروج ربات از گروه فقط با دستور «غیرفعال لفت ربات» در خود گروه انجام می‌شود.",
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
    OutlinedTextField(
        q.value, { q.value = it },
        label = { Text("جست‌وجوی گروه") },
        placeholder = { Text("نام گروه یا GID…") },
        singleLine = true,
        modifier = Modifier.fillMaxWidth(),
        shape = RoundedCornerShape(14.dp),
    )
    // Trimming lets a query with stray spaces, such as " 123 ", still match.
    val qq = q.value.trim()
    val shown = groups.filter {
        // A blank query keeps every group. Otherwise a group stays if its title contains the
        // query, ignoring case, or if gid.toString() contains it. For example, "123" keeps gid
        // 451234. The gid check uses the plain number, not the text shown through fa().
        qq.isBlank() || it.title.contains(qq, ignoreCase = true) || it.gid.toString().contains(qq)
    }
    // This also shows when groups exist but none match, and forEach then draws no cards.
    if (shown.isEmpty()) EmptyState("گروهی نیست.", Icons.Rounded.Groups)
    shown.forEach { a ->
        DxCard {
            Row(verticalAlignment = Alignment.CenterVertically) {
                // weight(1f) lets the text take the spare width, so the switch stays at the row's
                // end.
                Column(Modifier.weight(1f)) {
                    Text(
                        a.title,
                        fontWeight = FontWeight.Bold,
                        maxLines = 2,
                        overflow = TextOverflow.Ellipsis
                    )
                    // The username part and its separator are added only when the username is not
                    // blank.
                    Text(
                        "GID: ${a.gid.fa()} ${
                            if (a.username.isNotBlank()) " · @${a.username}" else ""
                        }",
                        color = MaterialTheme.colorScheme.onSurfaceVariant,
                        style = MaterialTheme.typography.bodySmall
                    )
                }
                // The switch shows a.active, but its new value is ignored. It changes only when
                // the groups passed in change.
                Switch(a.active, onCheckedChange = { setTarget(a) })
            }
        }
    }
}
