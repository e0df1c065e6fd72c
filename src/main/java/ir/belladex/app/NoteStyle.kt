/*
 * Maps each note kind string to an icon, tint, label text and Kind value. NOTE_STYLES is a
 * linkedMapOf, so iterating it yields info, success, warning and error in the order written here,
 * and noteStyle reads its entries by key.
 */
package ir.belladex.app

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.rounded.CheckCircle
import androidx.compose.material.icons.rounded.Error
import androidx.compose.material.icons.rounded.Info
import androidx.compose.material.icons.rounded.Warning
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.graphics.vector.ImageVector

/**
 * The map key, label and Kind name are separate values: for example, key "error" has Kind.ERR and
 * its own label.
 */
data class NoteStyle(val icon: ImageVector, val tint: Color, val label: String, val kind: Kind)

/** The note kinds that the server takes, each with its style. */
val NOTE_STYLES = linkedMapOf(
    "info" to NoteStyle(Icons.Rounded.Info, dxBlue, "اطلاعیه", Kind.INFO),
    "success" to NoteStyle(Icons.Rounded.CheckCircle, dxOk, "خبر خوب", Kind.OK),
    "warning" to NoteStyle(Icons.Rounded.Warning, dxWarn, "هشدار", Kind.WARN),
    "error" to NoteStyle(Icons.Rounded.Error, dxErr, "مهم", Kind.ERR),
)

/** An unknown kind shows as "info". */
fun noteStyle(kind: String): NoteStyle = NOTE_STYLES[kind] ?: NOTE_STYLES.getValue("info")
