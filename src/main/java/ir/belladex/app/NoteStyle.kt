package ir.belladex.app

import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * Groups the icon, tint and label shown for one Kind.
 */
data class NoteStyle(val icon: ImageVector, val tint: Color, val label: String, val kind: Kind)
