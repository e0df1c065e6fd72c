package ir.belladex.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.AdminPanelSettings
import androidx.compose.material.icons.rounded.Groups
import androidx.compose.material.icons.rounded.Home
import androidx.compose.material.icons.rounded.Notifications
import androidx.compose.material.icons.rounded.Person
import androidx.compose.material3.BadgedBox
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

private const val NOTES_TAB = 2

/** Notes newer than Store.seenNoteId, counted on the notifications tab's icon. */
private var unseenNotes by mutableIntStateOf(0)

@Composable
fun MainScreen() {
    val tabState = remember { mutableIntStateOf(0) }
    val tabs = buildList {
        add(TabDef("خانه", Icons.Rounded.Home))
        add(TabDef("گروه‌ها", Icons.Rounded.Groups))
        add(TabDef("اعلان‌ها", Icons.Rounded.Notifications))
        add(TabDef("اکانت من", Icons.Rounded.Person))
        if (App.me?.isAdmin == true) add(TabDef("مدیریت", Icons.Rounded.AdminPanelSettings))
    }
    // Each tab change counts the notes again; opening the notifications tab marks them seen.
    LaunchedEffect(tabState.intValue) {
        val notes = try { App.api.notifications() } catch (e: ApiException) { return@LaunchedEffect }
        if (tabState.intValue == NOTES_TAB) App.store.seenNoteId = maxOf(App.store.seenNoteId, notes.maxOfOrNull { it.id } ?: 0)
        unseenNotes = notes.count { it.id > App.store.seenNoteId }
    }
    Scaffold(bottomBar = { NavigationBar { MainScreenNavBarItems(tabs, tabState) } }) { pad ->
        Box(Modifier.padding(pad).fillMaxSize()) {
            when (tabState.intValue) {
                0 -> HomeTab()
                1 -> GroupsTab()
                NOTES_TAB -> NotesTab()
                3 -> MineTab()
                else -> AdminScreen()
            }
        }
    }
}

internal fun navBarIcon(index: Int, t: TabDef): @Composable () -> Unit = {
    BadgedBox(badge = { if (index == NOTES_TAB && unseenNotes > 0) Badge(unseenNotes.fa(), Kind.ERR) }) {
        Icon(t.icon, null)
    }
}

internal fun navBarLabel(t: TabDef): @Composable () -> Unit = { Text(t.label) }

@Composable
private fun NotesTab() = Load(null, { App.api.notifications() }) { notes ->
    Page {
        if (notes.isEmpty()) EmptyState("اعلانی نیست.", Icons.Rounded.Notifications)
        notes.forEach { n ->
            val st = noteStyle(n.kind)
            DxCard {
                Row(verticalAlignment = Alignment.CenterVertically, horizontalArrangement = Arrangement.spacedBy(8.dp)) {
                    Icon(st.icon, null, tint = st.tint)
                    Text(n.title, Modifier.weight(1f), style = MaterialTheme.typography.titleMedium)
                    Badge(st.label, st.kind)
                }
                Text(n.body, style = MaterialTheme.typography.bodyMedium)
                Text(fmtTime(n.createdAt), style = MaterialTheme.typography.bodySmall, color = MaterialTheme.colorScheme.onSurfaceVariant)
            }
        }
    }
}
