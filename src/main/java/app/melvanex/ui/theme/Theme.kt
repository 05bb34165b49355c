package app.melvanex.ui.theme

import android.app.Activity
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.lightColorScheme
import androidx.compose.runtime.Composable
import androidx.compose.ui.graphics.toArgb
import androidx.compose.ui.platform.LocalView
import androidx.core.view.WindowCompat

private val melvanexColorScheme = lightColorScheme(
    // Wire the material roles to the personality palette.
    primary = InkPrimary,
    onPrimary = BgBase,

    secondary = InkMuted,
    onSecondary = BgBase,

    background = BgBase,
    onBackground = InkPrimary,

    surface = BgRaised,
    onSurface = InkPrimary,

    error = StateError,
    onError = BgBase,

    outline = LineSubtle
)

/**
 * Apply this at the root of the UI. It sets the palette and type, and tints
 * the status bar to match the canvas.
 */
@Composable
fun MelvanexTheme(content: @Composable () -> Unit) {
    // Make the status bar blend into BgBase with dark icons.
    val view = LocalView.current
    // The preview and layout editor have no real Activity window, so the window is left alone
    // there.
    if (!view.isInEditMode) {
        // The context may not be an Activity. The cast then gives null and the status bar is left
        // unchanged.
        val window = (view.context as? Activity)?.window
        if (window != null) {
            window.statusBarColor = BgBase.toArgb()
            // Dark icons keep the status bar readable now that it is light cream.
            WindowCompat.getInsetsController(window, view).isAppearanceLightStatusBars = true
        }
    }

    MaterialTheme(
        colorScheme = melvanexColorScheme,
        typography = MelvanexMaterialTypography,
        content = content
    )
}
