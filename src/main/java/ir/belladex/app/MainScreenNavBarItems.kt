package ir.belladex.app

import androidx.compose.foundation.layout.RowScope
import androidx.compose.material3.NavigationBarItem
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.remember

// برای هر تب یک آیتم در NavigationBar می‌سازد؛ تب انتخاب‌شده با index در tabState نگه داشته می‌شود.
@Composable
internal fun RowScope.MainScreenNavBarItems(
    tabs: List<TabDef>,
    tabState: MutableIntState
) {
    // Selection is positional, so reordering tabs moves it.
    tabs.forEachIndexed { index, t ->
        val selected = tabState.intValue == index
        // Keyed only on index, so each position keeps one lambda across recompositions; selection
        // changes never recreate it.
        val onClick = remember(index) {
            {
                tabState.intValue = index
            }
        }
        NavigationBarItem(
            selected = selected,
            onClick = onClick,
            icon = navBarIcon(index, t),
            label = navBarLabel(t)
        )
    }
}
