/*
 * Draws a static waiting bubble: three muted dots in a rounded, raised row. Nothing here animates
 * or times out; the caller decides when it appears and when it is removed.
 */
package app.melvanex.ui.components

import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Row
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.foundation.shape.CircleShape
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp
import app.melvanex.ui.theme.BgRaised
import app.melvanex.ui.theme.InkMuted

/** Three dots in an assistant-side bubble, shown while a reply or history is on its way. */
@Composable
fun TypingIndicator() {
    Row(
        modifier = Modifier
            .background(BgRaised, RoundedCornerShape(18.dp))
            .padding(horizontal = 16.dp, vertical = 14.dp),
        horizontalArrangement = Arrangement.spacedBy(5.dp),
    ) {
        // The three dots are identical and fixed in size, so nothing varies between them and there
        // is no animation to stop.
        repeat(3) { Box(Modifier.size(7.dp).background(InkMuted, CircleShape)) }
    }
}
