/*
 * Draws a persona's badge: a Box of the given diameter painted as a circle in the accent colour,
 * with the name's first letter centred in the canvas colour.
 */
package app.melvanex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.Dp
import app.melvanex.ui.theme.BgBase
import app.melvanex.ui.theme.MelvanexType

/**
 * A persona's mark: a disc in its accent colour with the name's initial, scaled to [diameter].
 */
@Composable
fun PersonaGlyph(
    name: String,
    accentColor: Color,
    diameter: Dp,
) {
    Box(
        modifier = Modifier.size(diameter).background(accentColor, CircleShape),
        contentAlignment = Alignment.Center,
    ) {
        // The font scales linearly against a 96dp base, so a 48dp glyph gets half of personaName's
        // size. take(1) yields empty text for an empty name instead of throwing.
        Text(
            name.take(1),
            style = MelvanexType.personaName.copy(color = BgBase, fontSize = MelvanexType.personaName.fontSize * (diameter.value / 96f)),
        )
    }
}
