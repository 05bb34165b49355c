/*
 * Renders one chat message as a bubble that fades and slides in when it is first composed.
 * ChatBubble takes the entry flag from rememberEnteredState, then picks alignment, colors and
 * corner shape by whether the role is USER. Assistant messages also get a PersonaGlyph beside the
 * text.
 */
package app.melvanex.ui.components

import android.content.res.Configuration
import androidx.compose.animation.AnimatedVisibility
import androidx.compose.animation.core.tween
import androidx.compose.animation.fadeIn
import androidx.compose.animation.slideInVertically
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.wrapContentWidth
import androidx.compose.foundation.layout.widthIn
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalConfiguration
import androidx.compose.ui.unit.dp
import app.melvanex.ui.theme.MelvanexType
import app.melvanex.ui.theme.BgBase
import app.melvanex.ui.theme.BgRaised
import app.melvanex.ui.theme.InkPrimary

// Starts false and flips to true once composed, so the enter animation runs.
@Composable
private fun rememberEnteredState(): Boolean {
    val entered = remember { mutableStateOf(false) }
    // LaunchedEffect runs after the first composition, so AnimatedVisibility sees false and then
    // true, which is what starts the enter transition; keyed on Unit, it runs once each time the
    // bubble enters composition.
    LaunchedEffect(Unit) { entered.value = true }
    return entered.value
}

@Composable
fun ChatBubble(
    role: MessageRole,
    content: String,
    personaName: String,
    accentColor: Color,
) {
    val visible = rememberEnteredState()
    val isUser = role == MessageRole.USER
    // Caps the bubble at 88% of the screen width, e.g. a 400dp-wide screen gives a 352dp cap.
    val maxWidth = LocalConfiguration.current.screenWidthDp.dp * 0.88f

    // Fade and slide each last 180ms; the slide starts one twelfth of the bubble's height below
    // its resting place, e.g. 6px for a 72px-tall bubble.
    AnimatedVisibility(
        visible = visible,
        enter = fadeIn(tween(180)) + slideInVertically(tween(180)) { it / 12 },
    ) {
        Row(
            modifier = Modifier
                .fillMaxWidth()
                .padding(vertical = 4.dp),
            horizontalArrangement = if (isUser) Arrangement.End else Arrangement.Start,
            verticalAlignment = Alignment.Top,
        ) {
            // This row wraps its content so the outer row's arrangement can push the glyph and
            // text together to the end or start edge.
            Row(
                modifier = Modifier.wrapContentWidth(),
                horizontalArrangement = Arrangement.spacedBy(8.dp),
                verticalAlignment = Alignment.Bottom,
            ) {
                // Only non-user messages show the glyph, placed before the text and bottom-aligned
                // with it.
                if (!isUser) {
                    PersonaGlyph(
                        name = personaName,
                        accentColor = accentColor,
                        diameter = 26.dp,
                    )
                }
                // User bubbles invert the palette, with InkPrimary fill and BgBase text. Padding
                // comes after background so that it falls inside the colored shape.
                Text(
                    text = content,
                    style = MelvanexType.body.copy(
                        color = if (isUser) BgBase else InkPrimary,
                    ),
                    modifier = Modifier
                        .widthIn(max = maxWidth)
                        .background(
                            color = if (isUser) InkPrimary else BgRaised,
                            // The smaller bottom corner points toward the sender's side.
                            shape = RoundedCornerShape(
                                topStart = 18.dp,
                                topEnd = 18.dp,
                                bottomEnd = if (isUser) 6.dp else 18.dp,
                                bottomStart = if (isUser) 18.dp else 6.dp,
                            ),
                        )
                        .padding(horizontal = 16.dp, vertical = 10.dp),
                )
            }
        }
    }
}
