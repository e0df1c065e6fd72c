package ir.belladex.app

import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Shapes
import androidx.compose.material3.Typography
import androidx.compose.material3.darkColorScheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.text.TextStyle
import androidx.compose.ui.text.font.FontWeight
import androidx.compose.ui.unit.dp
import androidx.compose.ui.unit.sp

/**
 * Only dxBlue and dxErr feed the light scheme. Dark mode uses its own colors, and dxOk and dxWarn
 * never change with the theme.
 */
val dxBlue      = Color(0xFF0164FF)
val dxBlueDark  = Color(0xFF0046C7)
val dxBlueLight = Color(0xFF4D93FF)
val dxOk  = Color(0xFF16A864)
val dxWarn = Color(0xFFE8A200)
val dxErr   = Color(0xFFE5384A)

/**
 * Roles not passed here, such as tertiary and onError, keep the Material 3 baseline values.
 */
private val Light = lightColorScheme(
    primary = dxBlue, onPrimary = Color.White,
    primaryContainer = Color(0xFFDCE8FF), onPrimaryContainer = Color(0xFF00255C),
    secondary = Color(0xFF3F5E96), onSecondary = Color.White,
    secondaryContainer = Color(0xFFE4ECFB), onSecondaryContainer = Color(0xFF0E2447),
    background = Color(0xFFF3F7FF), onBackground = Color(0xFF0E1626),
    surface = Color.White, onSurface = Color(0xFF0E1626),
    surfaceVariant = Color(0xFFE9EFFB), onSurfaceVariant = Color(0xFF50607D),
    outline = Color(0xFFC3CEE3), outlineVariant = Color(0xFFDDE5F3),
    error = dxErr,
)

/**
 * Dark error is its own color, not dxErr, so editing dxErr affects light mode only.
 */
private val Dark = darkColorScheme(
    primary = Color(0xFF5B9BFF), onPrimary = Color(0xFF00184A),
    primaryContainer = Color(0xFF0A3A93), onPrimaryContainer = Color(0xFFDCE8FF),
    secondary = Color(0xFFAFC3EA), onSecondary = Color(0xFF14284D),
    secondaryContainer = Color(0xFF22375F), onSecondaryContainer = Color(0xFFDCE8FF),
    background = Color(0xFF080D18), onBackground = Color(0xFFE6ECFA),
    surface = Color(0xFF111A2C), onSurface = Color(0xFFE6ECFA),
    surfaceVariant = Color(0xFF1A2640), onSurfaceVariant = Color(0xFF9DADCB),
    outline = Color(0xFF38476A), outlineVariant = Color(0xFF243250),
    error = Color(0xFFFF7A88),
)

/**
 * Styles left out keep Material defaults. None sets a font family, so the default font applies.
 */
private val DxTypography = Typography(
    headlineMedium = TextStyle(fontSize = 26.sp, fontWeight = FontWeight.ExtraBold, lineHeight = 36.sp),
    titleLarge     = TextStyle(fontSize = 21.sp, fontWeight = FontWeight.Bold, lineHeight = 30.sp),
    titleMedium    = TextStyle(fontSize = 16.sp, fontWeight = FontWeight.Bold, lineHeight = 26.sp),
    bodyLarge      = TextStyle(fontSize = 15.sp, lineHeight = 26.sp),
    bodyMedium     = TextStyle(fontSize = 14.sp, lineHeight = 24.sp),
    bodySmall      = TextStyle(fontSize = 12.sp, lineHeight = 20.sp),
    labelLarge     = TextStyle(fontSize = 14.sp, fontWeight = FontWeight.Bold, lineHeight = 20.sp),
    labelMedium    = TextStyle(fontSize = 12.sp, fontWeight = FontWeight.Medium, lineHeight = 16.sp),
)

/**
 * extraSmall and extraLarge are not overridden and keep Material defaults.
 */
private val DxShapes = Shapes(
    small = RoundedCornerShape(10.dp),
    medium = RoundedCornerShape(16.dp),
    large = RoundedCornerShape(24.dp),
)

// mode: 1 = light, 2 = dark, anything else follows the system setting
@Composable
fun DominusTheme(mode: Int, content: @Composable () -> Unit) {
    // Only the else branch reads the system setting, so modes like 0 or 3 both follow it.
    val dark = when (mode) { 1 -> false; 2 -> true; else -> isSystemInDarkTheme() }
    MaterialTheme(
        colorScheme = if (dark) Dark else Light,
        typography  = DxTypography,
        shapes      = DxShapes,
        content     = content,
    )
}
