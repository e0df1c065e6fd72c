/*
 * Renders one row per session, in list order, inside the caller's column. Each row shows a device
 * icon, a label from the session's ua text and its formatted lastSeen time. The current session
 * gets a badge; every other session gets a button that passes App.api.revokeSession for its id to
 * scope.act, with reload given as onOk.
 */
package ir.belladex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.Spacer
import androidx.compose.foundation.layout.width
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Devices
import androidx.compose.material3.HorizontalDivider
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.style.TextOverflow
import androidx.compose.ui.unit.dp
import kotlinx.coroutines.CoroutineScope

@Composable
internal fun ColumnScope.SessionsColumn(
    sessions: List<SessionItem>,
    scope: CoroutineScope,
    reload: () -> Unit,
) {
    // An empty list draws nothing. Dividers go only between rows because idx 0 skips one, so three
    // sessions produce two dividers.
    sessions.forEachIndexed { idx, s ->
        if (idx > 0) {
            HorizontalDivider(
                color = MaterialTheme.colorScheme.outlineVariant
            )
        }
        Row(verticalAlignment = Alignment.CenterVertically) {
            Icon(
                Icons.Rounded.Devices,
                null,
                tint = MaterialTheme.colorScheme.onSurfaceVariant
            )
            Spacer(Modifier.width(10.dp))
            // weight(1f) gives the text column the leftover width, which keeps the badge or button
            // at the row's end.
            Column(Modifier.weight(1f)) {
                // A blank ua falls back to a fixed label, then the text is cut to 42 characters;
                // if it still overflows one line, it is ellipsized.
                Text(
                    s.ua.ifBlank { "دستگاه ناشناس" }.take(42),
                    style = MaterialTheme.typography.bodyMedium,
                    maxLines = 1,
                    overflow = TextOverflow.Ellipsis
                )
                Text(
                    fmtTime(s.lastSeen),
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    style = MaterialTheme.typography.bodySmall
                )
            }
            if (s.current) Badge("این دستگاه", Kind.OK)
            else {
                OutlinedButton(
                    onClick = { scope.act(onOk = { reload() }) { App.api.revokeSession(s.id) } },
                    shape = RoundedCornerShape(10.dp)
                ) { Text("لغو") }
            }
        }
    }
}
