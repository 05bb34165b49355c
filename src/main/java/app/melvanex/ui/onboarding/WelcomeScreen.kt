/*
 * Shows the first onboarding screen: the wordmark, a short pitch, and two buttons that hand off to
 * sign-up or sign-in through the caller's lambdas. It holds no state and calls nothing itself.
 */
package app.melvanex.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvanex.ui.components.ButtonVariant
import app.melvanex.ui.components.MelvanexButton
import app.melvanex.ui.components.ProgressDots
import app.melvanex.ui.theme.MelvanexType

@Composable
fun WelcomeScreen(
    onSignUp: () -> Unit,
    onSignIn: () -> Unit,
) {
    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(12.dp)) {
        ProgressDots(currentStep = 1, totalSteps = 4)
        // The inner column takes the spare height with weight(1f) and centres its text vertically,
        // leaving the buttons pinned to the bottom.
        Column(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp, Alignment.CenterVertically)) {
            Text("Melvanex", style = MelvanexType.wordmark)
            Text("Meet your AI co-founder.", style = MelvanexType.displayHeadline)
            Text("Tell it what you're building; it covers the side of the company you don't.", style = MelvanexType.bodyMuted)
        }
        // Sign up is the filled primary and Sign in the outlined secondary, so the new-account
        // path leads.
        MelvanexButton("Sign up", onClick = onSignUp, modifier = Modifier.fillMaxWidth())
        MelvanexButton("Sign in", onClick = onSignIn, modifier = Modifier.fillMaxWidth(), variant = ButtonVariant.SECONDARY)
    }
}
