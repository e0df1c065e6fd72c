/*
 * Shows a user count, then one card per user, with an empty-state message when the list is empty.
 * Both target states are passed unchanged to every card, so a tap in any card updates the same
 * shared selection.
 */
package ir.belladex.app

import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

@Composable
fun ColumnScope.UsersPage(
    users: List<AdminUser>,
    unblockTarget: MutableState<AdminUser?>,
    blockTarget: MutableState<AdminUser?>,
) {
    Text(
        users.size.fa() + " کاربر",
        style = MaterialTheme.typography.bodySmall,
        color = MaterialTheme.colorScheme.onSurfaceVariant,
    )
    if (users.isEmpty()) {
        EmptyState("کاربری پیدا نشد.", Icons.Rounded.Person)
    }
    users.forEach { u ->
        DxCard {
            UserCardContent(u, unblockTarget, blockTarget)
        }
    }
}
