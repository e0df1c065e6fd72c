/*
 * Shows each history entry as a card filled by HistoryItemContent, with an empty state when the
 * list is empty.
 */
package ir.belladex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.History
import androidx.compose.runtime.Composable
import org.json.JSONObject

@Composable
fun ColumnScope.HistoryListContent(items: List<JSONObject>) {
    if (items.isEmpty()) EmptyState("فعالیتی ثبت نشده.", Icons.Rounded.History)
    items.forEach { a ->
        DxCard {
            HistoryItemContent(a)
        }
    }
}
