/*
 * Draws the app's button in two variants from the same inputs. Both variants share a 52dp minimum
 * height and a label whose colour is left to Material. The fill colour is chosen once: it becomes
 * the primary button's container, or the secondary button's outline and text.
 */
package app.melvanex.ui.components

import androidx.compose.foundation.BorderStroke
import androidx.compose.foundation.layout.heightIn
import androidx.compose.material3.Button
import androidx.compose.material3.ButtonDefaults
import androidx.compose.material3.OutlinedButton
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.melvanex.ui.theme.BgBase
import app.melvanex.ui.theme.InkPrimary
import app.melvanex.ui.theme.LineSubtle
import app.melvanex.ui.theme.MelvanexType

/**
 * The app's button. PRIMARY fills with ink, or with [accentOverride] where a persona's colour
 * leads; SECONDARY is an ink outline on the canvas. A disabled button keeps Material's greyed
 * colours, so it reads apart from an enabled one.
 */
@Composable
fun MelvanexButton(
    text: String,
    onClick: () -> Unit,
    modifier: Modifier = Modifier,
    enabled: Boolean = true,
    variant: ButtonVariant = ButtonVariant.PRIMARY,
    accentOverride: Color? = null,
) {
    // With no override the fill is ink. Passing a persona accent, such as Mara's, makes a primary
    // button solid in that colour with canvas-coloured text.
    val fill = accentOverride ?: InkPrimary
    // Unspecified, so the label takes the button's content colour, greyed too when disabled.
    val label = MelvanexType.button.copy(color = Color.Unspecified)
    when (variant) {
        ButtonVariant.PRIMARY -> Button(
            onClick = onClick,
            modifier = modifier.heightIn(min = 52.dp),
            enabled = enabled,
            colors = ButtonDefaults.buttonColors(containerColor = fill, contentColor = BgBase),
        ) {
            Text(text, style = label)
        }
        // An explicit BorderStroke is not greyed by Material's disabled colours, so the outline
        // switches itself from the fill colour to the faint line colour when disabled.
        ButtonVariant.SECONDARY -> OutlinedButton(
            onClick = onClick,
            modifier = modifier.heightIn(min = 52.dp),
            enabled = enabled,
            colors = ButtonDefaults.outlinedButtonColors(contentColor = fill),
            border = BorderStroke(1.dp, if (enabled) fill else LineSubtle),
        ) {
            Text(text, style = label)
        }
    }
}
