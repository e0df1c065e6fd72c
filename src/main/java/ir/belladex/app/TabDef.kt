package ir.belladex.app

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * One tab of the main screen's bottom navigation.
 */
internal data class TabDef(val label: String, val icon: ImageVector)
