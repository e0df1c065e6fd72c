package ir.belladex.app

import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Private to this file, so only code in this file can create tab definitions.
 */
private data class TabDef(val label: String, val icon: ImageVector)
