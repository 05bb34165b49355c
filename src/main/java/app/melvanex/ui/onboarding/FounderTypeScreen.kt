/*
 * Collects the founder type and an optional description of the startup, then submits both through
 * AuthViewModel.createProfile and calls onDone only after it succeeds. FounderTypeScreen keeps all
 * form state in remembered Compose state. OptionCard only draws a row and reports taps, so the
 * selection lives in the parent. The Continue button stays disabled until a type is chosen and
 * while a submission runs. A failure message appears under the form.
 */
package app.melvanex.ui.onboarding

import androidx.compose.foundation.background
import androidx.compose.foundation.border
import androidx.compose.foundation.clickable
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.shape.RoundedCornerShape
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvanex.auth.AuthViewModel
import app.melvanex.data.FounderType
import app.melvanex.ui.components.MelvanexButton
import app.melvanex.ui.components.ProgressDots
import app.melvanex.ui.theme.MelvanexType
import app.melvanex.ui.theme.BgRaised
import app.melvanex.ui.theme.InkPrimary
import app.melvanex.ui.theme.LineSubtle
import app.melvanex.ui.theme.StateError

import kotlinx.coroutines.launch

@Composable
fun FounderTypeScreen(
    authViewModel: AuthViewModel,
    onDone: () -> Unit,
) {
    // Starts as null, which keeps Continue disabled until one of the two cards is tapped.
    var founderType by remember { mutableStateOf<FounderType?>(null) }
    var startupContext by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Relabels the button and disables it, so a second tap cannot start another createProfile
    // while one is in flight.
    var isSubmitting by remember { mutableStateOf(false) }
    // This scope is cancelled when the screen leaves composition, which also cancels a pending
    // submission.
    val scope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.Top, horizontalAlignment = Alignment.Start) {
        ProgressDots(currentStep = 3, totalSteps = 4)
        // With weight(1f) this column takes the leftover height, which pushes the button to the
        // bottom of the screen.
        Column(
            modifier = Modifier.weight(1f).fillMaxWidth().padding(top = 24.dp),
            verticalArrangement = Arrangement.spacedBy(16.dp),
            horizontalAlignment = Alignment.Start,
        ) {
            Text("What are you?", style = MelvanexType.headline)
            OptionCard("I'm technical", founderType == FounderType.TECHNICAL) { founderType = FounderType.TECHNICAL }
            OptionCard("I'm marketing/sales", founderType == FounderType.MARKETING) { founderType = FounderType.MARKETING }

            Text("What are you building? (optional)", style = MelvanexType.label)
            OutlinedTextField(
                value = startupContext,
                onValueChange = { startupContext = it },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("e.g. AI tutoring app for k-12 students", style = MelvanexType.body) },
                minLines = 3,
            )

            if (error != null) {
                // error is a delegated var, so the null check above does not smart-cast it, and
                // the elvis keeps the argument a String.
                Text(error ?: "", style = MelvanexType.caption.copy(color = StateError))
            }
        }
        // The click handler returns early when no type is set. startupContext is sent exactly as
        // typed, so it may be empty.
        MelvanexButton(
            text = if (isSubmitting) "Setting things up…" else "Continue",
            onClick = {
                val type = founderType ?: return@MelvanexButton
                isSubmitting = true
                error = null
                scope.launch {
                    // The Result drives the outcome: success navigates on, and failure shows the
                    // exception's message or a generic fallback.
                    authViewModel.createProfile(type, startupContext).onSuccess { onDone() }.onFailure { error = it.message ?: "Something went wrong." }
                    // Runs after either outcome, which re-enables the button so the user can
                    // retry.
                    isSubmitting = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = founderType != null && !isSubmitting,
        )
    }
}

/**
 * A selected card gets a 2dp InkPrimary border and an unselected one a 1dp LineSubtle border.
 * clickable comes before padding, so the padded area also responds to taps.
 */
@Composable
private fun OptionCard(label: String, selected: Boolean, onClick: () -> Unit) {
    val shape = RoundedCornerShape(14.dp)
    Text(
        label,
        modifier = Modifier
            .fillMaxWidth()
            .background(BgRaised, shape)
            .border(if (selected) 2.dp else 1.dp, if (selected) InkPrimary else LineSubtle, shape)
            .clickable(onClick = onClick)
            .padding(16.dp),
        style = MelvanexType.body,
    )
}
