/*
 * Renders one admin group's card: title, gid and plan beside a status badge, then either a re-add
 * note for groups that left or a button that stores the group in the shared target state.
 */
package ir.belladex.app

import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.ColumnScope
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

@Composable
private fun ColumnScope.AdminGroupCardContent(group: AdminGroup, target: MutableState<AdminGroup?>) {
    Row(verticalAlignment = Alignment.CenterVertically) {
        // weight(1f) gives the text the row's free width, keeping the badge at the end.
        Column(Modifier.weight(1f)) {
            Text(group.title, style = MaterialTheme.typography.titleMedium)
            Text(
                "شناسه: ${group.gid.fa()}  ·  پلن: ${group.plan}",
                style = MaterialTheme.typography.bodySmall,
                color = MaterialTheme.colorScheme.onSurfaceVariant
            )
        }
        when {
            group.active -> Badge("فعال", Kind.OK)
            group.left -> Badge("خارج‌شده", Kind.ERR)
            else -> Badge("خاموش" + if (group.level.isNotBlank()) " (${group.level})" else "", Kind.ERR)
        }
    }
    if (group.left) {
        Text(
            "نیاز به افزودن مجدد ربات",
            style = MaterialTheme.typography.bodySmall,
            color = MaterialTheme.colorScheme.onSurfaceVariant
        )
    } else {
        val shape = RoundedCornerShape(12.dp)
        // Active groups, whose button turns the bot off, get dxErr as the container color.
        val colors = if (group.active) {
            ButtonDefaults.buttonColors(containerColor = dxErr)
        } else {
            ButtonDefaults.buttonColors()
        }
        // Selecting the group opens the action for it
        Button(onClick = { target.value = group }, shape = shape, colors = colors) {
            AdminGroupButtonLabel(group)
        }
    }
}

@Composable
private fun AdminGroupButtonLabel(group: AdminGroup) {
    // Uses the same active test as the colors, so label and color stay in step.
    Text(if (group.active) "خاموش کردن ربات" else "روشن کردن ربات")
}
