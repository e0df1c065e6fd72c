/*
 * Shows the admin list of groups. When a row's switch is tapped, a confirmation dialog asks before
 * turning the bot on or off in that group. The chosen group is kept in target, and a non-null
 * value is what makes the dialog appear. Confirming runs adminGroupSet inside scope.act with
 * reload as onDone. The search text is remembered here and passed down.
 */
package ir.belladex.app

import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue

@Composable
fun AdminScreenContent(groups: List<AdminGroup>, reload: () -> Unit) {
    val scope = rememberCoroutineScope()
    // Null means no dialog is showing, and dismissing sets it back to null.
    var target by remember { mutableStateOf<AdminGroup?>(null) }
    val q = remember { mutableStateOf("") }

    target?.let { g ->
        ConfirmDialog(
            title = if (g.active) "غیرفعال‌سازی ربات؟" else "فعال‌سازی ربات؟",
            text = if (g.active) "با سطح «مالک ربات» خاموش می‌شود و مالک گروه نمی‌تواند روشنش کند." else "ربات در «${g.title}» دوباره فعال می‌شود.",
            confirmText = if (g.active) "غیرفعال کن" else "فعال کن",
            danger = g.active,
            onDismiss = { target = null },
            onConfirm = {
                // Toggle the bot in this group, then refresh the list
                scope.act(onDone = { reload() }) {
                    // The action comes from the group's current state: an active group sends
                    // "disable" and an inactive one sends "enable", matching the title, text and
                    // danger flag above.
                    App.api.adminGroupSet(g.gid, if (!g.active) "enable" else "disable")
                }
            }
        )
    }

    Page {
        AdminScreenPageContent(
            groups = groups,
            q = q,
            setTarget = { target = it }
        )
    }
}
