/*
 * Shows a user's profile with a read-only founder type and co-founder persona, an editable
 * description of their startup, and buttons to save that description or sign out. The text field
 * edits a local draft seeded from the profile. Save passes the draft to
 * AuthViewModel.updateStartupContext in a coroutine from the composition's scope. The isSaving and
 * saved flags drive the Save button's label and whether it is enabled.
 */
package app.melvanex.ui.app

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvanex.auth.AuthViewModel
import app.melvanex.auth.UserProfile
import app.melvanex.data.FounderType
import app.melvanex.data.PERSONAS
import app.melvanex.ui.components.ButtonVariant
import app.melvanex.ui.components.MelvanexButton
import app.melvanex.ui.theme.MelvanexType

import kotlinx.coroutines.launch

@Composable
fun ProfileScreen(
    profile: UserProfile,
    authViewModel: AuthViewModel,
    onSignedOut: () -> Unit
) {
    // Keyed on the profile so the field resets when a different profile is shown
    var startupContext by remember(profile) { mutableStateOf(profile.startupContext ?: "") }
    // Unlike the draft, these flags are not keyed on the profile, so they keep their values when a
    // different profile is passed in.
    var isSaving by remember { mutableStateOf(false) }
    var saved by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    val persona = PERSONAS.getValue(profile.personaKey)

    Column(
        modifier = Modifier.fillMaxSize().padding(24.dp),
        verticalArrangement = Arrangement.spacedBy(24.dp)
    ) {
        Text("Profile", style = MelvanexType.headline)

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Founder type", style = MelvanexType.label)
            // Any founder type other than TECHNICAL gets the marketing/sales label.
            Text(
                if (profile.founderType == FounderType.TECHNICAL) "I'm technical" else "I'm marketing/sales",
                style = MelvanexType.bodyMuted
            )
        }

        Column(verticalArrangement = Arrangement.spacedBy(4.dp)) {
            Text("Co-founder", style = MelvanexType.label)
            Text("${persona.name} — ${persona.tagline}", style = MelvanexType.bodyMuted)
        }

        Column(verticalArrangement = Arrangement.spacedBy(8.dp)) {
            Text("What you're building", style = MelvanexType.label)
            // Every edit clears saved, so the button returns from "Saved" to "Save" after any
            // change.
            OutlinedTextField(
                value = startupContext,
                onValueChange = { startupContext = it; saved = false },
                modifier = Modifier.fillMaxWidth(),
                placeholder = { Text("Describe your startup") },
                minLines = 3
            )
        }

        // isSaving is checked first, so "Saving…" wins over "Saved". Disabling the button while
        // saving stops a second save from starting before the first finishes.
        MelvanexButton(
            text = if (isSaving) "Saving…" else if (saved) "Saved" else "Save",
            onClick = {
                isSaving = true
                scope.launch {
                    authViewModel.updateStartupContext(startupContext)
                    // Runs only after updateStartupContext returns.
                    isSaving = false
                    saved = true
                }
            },
            variant = ButtonVariant.SECONDARY,
            enabled = !isSaving
        )

        MelvanexButton(
            text = "Sign out",
            onClick = {
                scope.launch {
                    authViewModel.signOut()
                    // Runs only after signOut returns. Both run in the screen's scope, which is
                    // cancelled if the screen leaves composition.
                    onSignedOut()
                }
            },
            variant = ButtonVariant.SECONDARY
        )
    }
}
