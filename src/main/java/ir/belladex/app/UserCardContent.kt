/*
 * Renders the body of one user's card: name with handle and id, a status badge, phone and login
 * rows, and one action button. The button does not call the API itself; it only writes this user
 * into unblockTarget or blockTarget, so whatever observes those states decides what happens next.
 * Which state is written depends only on u.blocked, so each card touches exactly one of the two.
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
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

// ---------- بخش: کاربران ----------
@Composable
fun ColumnScope.UserCardContent(
    u: AdminUser,
    unblockTarget: MutableState<AdminUser?>,
    blockTarget: MutableState<AdminUser?>,
) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) lets the text column take the leftover width, keeping the badge at the row's
        // end.
        Column(Modifier.weight(1f)) {
            Text(u.name.ifBlank { "—" }, style = MaterialTheme.typography.titleMedium)
            // The handle prefix is added only when the username is non-blank, e.g. "@sara  ·  "
            // before the id.
            Text(
                (if (u.username.isNotBlank()) "@${u.username}  ·  " else "") +
                    u.userId.fa(),
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant,
            )
        }
        Badge(
            if (u.blocked) "مسدود" else "فعال",
            if (u.blocked) Kind.ERR else Kind.OK,
        )
    }
    KeyValue("شماره", u.phone.ifBlank { "—" }.fa())
    KeyValue("آخرین ورود", fmtTime(u.lastLogin))
    KeyValue("تعداد ورود", u.loginCount.fa())
    // The reason row appears only for blocked users whose reason is non-blank.
    if (u.blocked && u.reason.isNotBlank()) {
        KeyValue("دلیل", u.reason)
    }
    if (u.blocked) {
        OutlinedButton(
            onClick = { unblockTarget.value = u },
            shape = RoundedCornerShape(12.dp),
        ) { Text("آزاد کردن کاربر") }
    } else {
        OutlinedButton(
            onClick = { blockTarget.value = u },
            shape = RoundedCornerShape(12.dp),
        ) { Text("مسدود کردن کاربر") }
    }
}
