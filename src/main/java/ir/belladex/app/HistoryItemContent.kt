/*
 * Shows one history entry from a JSON object: the action as a heading, the actor, an optional
 * target and group, and the time formatted by fmtTime.
 */
package ir.belladex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
fun ColumnScope.HistoryItemContent(a: JSONObject) {
    Text(a.show("action"), style = MaterialTheme.typography.titleMedium)
    KeyValue("کاربر", a.show("actor").fa())
    // The target row is left out when str returns a blank value.
    if (a.str("target").isNotBlank()) KeyValue("هدف", a.str("target"))
    // isNull skips the group row when the key is missing or holds JSON null.
    if (!a.isNull("group")) KeyValue("گروه", a.show("group").fa())
    Text(
        fmtTime(a.opt("ts")),
        color = MaterialTheme.colorScheme.onSurfaceVariant,
        style = MaterialTheme.typography.bodySmall
    )
}
