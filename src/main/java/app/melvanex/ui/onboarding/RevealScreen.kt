/*
 * Stages a persona reveal on the onboarding screen. One LaunchedEffect sets two boolean flags in
 * timed steps and then fills in the greeting. Four animated floats follow those states and drive
 * graphicsLayer scale and alpha. The greeting state also decides whether the bottom button is
 * enabled. The steps run in order: the glyph starts at 0 ms, the text at 250 ms and the haptic at
 * 400 ms, and only then is the greeting requested.
 */
package app.melvanex.ui.onboarding

import androidx.compose.animation.core.CubicBezierEasing
import androidx.compose.animation.core.Easing
import androidx.compose.animation.core.animateFloatAsState
import androidx.compose.animation.core.tween
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.graphicsLayer
import androidx.compose.ui.hapticfeedback.HapticFeedbackType
import androidx.compose.ui.platform.LocalHapticFeedback
import androidx.compose.ui.unit.dp

import app.melvanex.data.ChatRepository
import app.melvanex.data.Persona
import app.melvanex.ui.components.MelvanexButton
import app.melvanex.ui.components.PersonaGlyph
import app.melvanex.ui.theme.MelvanexType

import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay

/**
 * Reveals [persona]: the glyph fades and scales in, then the name and tagline, then the intro
 * greeting. The glyph + name + tagline commit before the intro line; if the greeting cannot be
 * generated, a fallback line is shown instead.
 */
@Composable
fun RevealScreen(
    persona: Persona,
    startupContext: String,
    chatRepository: ChatRepository,
    onStartTalking: () -> Unit,
) {
    val haptics = LocalHapticFeedback.current
    // Null means the greeting is still pending. This one state both composes the greeting Text and
    // gates the button.
    var greeting by remember { mutableStateOf<String?>(null) }
    var glyphIn by remember { mutableStateOf(false) }
    var textIn by remember { mutableStateOf(false) }

    // The glyph grows from 60% to full size over 400 ms, in step with its alpha because both use
    // the same duration and easing.
    val glyphScale by animateFloatAsState(
        targetValue = if (glyphIn) 1f else 0.6f,
        animationSpec = tween(400, easing = emphasizedDecelerate),
        label = "glyphScale",
    )
    val glyphAlpha by animateFloatAsState(
        targetValue = if (glyphIn) 1f else 0f, animationSpec = tween(400, easing = emphasizedDecelerate), label = "glyphAlpha",
    )
    val textAlpha by animateFloatAsState(targetValue = if (textIn) 1f else 0f, animationSpec = tween(300), label = "textAlpha")
    // The greeting Text joins composition on the same frame that this target flips to 1, so its
    // fade starts from 0.
    val greetingAlpha by animateFloatAsState(targetValue = if (greeting != null) 1f else 0f, animationSpec = tween(300), label = "greetingAlpha")

    // Keyed on persona.key, so a new key cancels the running sequence and starts it again.
    LaunchedEffect(persona.key) {
        glyphIn = true
        // The text starts fading at 250 ms, while the 400 ms glyph animation is still running, so
        // the two overlap.
        delay(250)
        textIn = true
        delay(150)
        // This fires at about 250 + 150 = 400 ms, which is when the glyph tween ends.
        haptics.performHapticFeedback(HapticFeedbackType.LongPress) // once, at materialization
        // Any failure from generateIntroGreeting falls back to a fixed line, so greeting always
        // becomes non-null once this effect finishes and the button below always ends up enabled.
        // Cancellation is no failure: a cancelled effect writes nothing.
        greeting = runCatching { chatRepository.generateIntroGreeting(persona.key.key, startupContext) }
            .getOrElse { if (it is CancellationException) throw it else "I'm ${persona.name}. Let's get building." }
    }

    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth(),
            verticalArrangement = Arrangement.Center,
            horizontalAlignment = Alignment.Start,
        ) {
            // graphicsLayer applies scale and alpha at draw time, so the glyph keeps its full 96
            // dp layout size and nothing reflows while it grows.
            Box(modifier = Modifier.graphicsLayer { scaleX = glyphScale; scaleY = glyphScale; alpha = glyphAlpha }) {
                PersonaGlyph(name = persona.name, accentColor = persona.accentColor, diameter = 96.dp)
            }
            Column(
                modifier = Modifier.graphicsLayer { alpha = textAlpha }.padding(top = 24.dp),
                verticalArrangement = Arrangement.spacedBy(8.dp), horizontalAlignment = Alignment.Start,
            ) {
                Text(persona.name, style = MelvanexType.personaName)
                Text(persona.tagline, style = MelvanexType.bodyMuted)
            }
            // The greeting only takes space once it arrives. Because the parent centers its
            // children vertically, the glyph and text move up when it appears.
            greeting?.let {
                Text(it, style = MelvanexType.body, modifier = Modifier.graphicsLayer { alpha = greetingAlpha }.padding(top = 32.dp))
            }
        }
        // The button stays disabled until the effect writes a greeting, whether generated or the
        // fallback line.
        MelvanexButton("Start talking", onClick = onStartTalking, modifier = Modifier.fillMaxWidth(), enabled = greeting != null, accentOverride = persona.accentColor)
    }
}

/**
 * Shared by the glyph scale and alpha tweens. The text fades use tween's default easing instead.
 */
private val emphasizedDecelerate: Easing = CubicBezierEasing(0.05f, 0.7f, 0.1f, 1f) // M3 emphasized decelerate
