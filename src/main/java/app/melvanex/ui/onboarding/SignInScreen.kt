/*
 * Shows the sign-in form, which offers two paths from one email field: a password sign-in and an
 * emailed link. All form state lives in remembered locals. Each action runs through submit, which
 * clears the previous error and link notice, launches the call on the composition's scope, and
 * turns any failure into the error line.
 */
package app.melvanex.ui.onboarding

import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.rememberCoroutineScope
import androidx.compose.runtime.setValue
import androidx.compose.ui.Modifier
import androidx.compose.ui.unit.dp

import app.melvanex.auth.AuthViewModel
import app.melvanex.ui.components.ButtonVariant
import app.melvanex.ui.components.MelvanexButton
import app.melvanex.ui.theme.MelvanexType

import kotlinx.coroutines.launch

@Composable
fun SignInScreen(
    authViewModel: AuthViewModel,
    onGoToSignUp: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    // Set only after a link request succeeds, to the address the link went to.
    var linkSentTo by remember { mutableStateOf<String?>(null) }
    var isSubmitting by remember { mutableStateOf(false) }
    // The scope is tied to this composition, so leaving the screen cancels a request still in
    // flight.
    val scope = rememberCoroutineScope()

    // Both actions share the in-flight flag, so neither starts while the other runs.
    fun submit(action: suspend () -> Unit) {
        // Set before launching, so both buttons are disabled from the next recomposition and a
        // second tap cannot start another request.
        isSubmitting = true
        error = null
        linkSentTo = null
        scope.launch {
            runCatching { action() }.onFailure { error = authErrorMessage(it) }
            // runCatching catches every failure, so this reset runs whether the action returned or
            // threw.
            isSubmitting = false
        }
    }

    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        // weight(1f) gives the fields all spare height, which pins the buttons to the bottom.
        Column(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Welcome back", style = MelvanexType.headline)
            CredentialFields(email, password, { email = it }, { password = it })
            ErrorLine(error)
            linkSentTo?.let { Text("Check your inbox: we sent a sign-in link to $it.", style = MelvanexType.bodyMuted) }
        }
        // A successful sign-in needs no navigation here: MelvanexNavHost follows the auth state.
        MelvanexButton(
            text = "Sign in",
            onClick = { submit { authViewModel.signInWithPassword(email.trim(), password) } },
            modifier = Modifier.fillMaxWidth(),
            enabled = email.isNotBlank() && password.isNotEmpty() && !isSubmitting,
        )
        // The link needs only the email; the session arrives when the link is opened.
        MelvanexButton(
            text = "Email me a sign-in link",
            onClick = {
                val address = email.trim()
                submit {
                    // The address is captured before launch, so edits made during the request
                    // don't change the notice. linkSentTo is set only after the call returns, so a
                    // failed request shows the error and no notice.
                    authViewModel.signInWithMagicLink(address)
                    linkSentTo = address
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = email.isNotBlank() && !isSubmitting,
            variant = ButtonVariant.SECONDARY,
        )
        TextButton(onClick = onGoToSignUp) { Text("Create an account") }
    }
}
