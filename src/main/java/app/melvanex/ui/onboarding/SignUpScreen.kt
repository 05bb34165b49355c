/*
 * Shows the sign-up form: the shared credential fields and a button that launches
 * signUpWithPassword on the composition's scope, with any failure shown inline. While the request
 * runs, isSubmitting disables the button and changes its text to "Creating account…".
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
import app.melvanex.ui.components.MelvanexButton
import app.melvanex.ui.components.ProgressDots
import app.melvanex.ui.theme.MelvanexType

import kotlinx.coroutines.launch

@Composable
fun SignUpScreen(
    authViewModel: AuthViewModel,
    onGoToSignIn: () -> Unit,
) {
    var email by remember { mutableStateOf("") }
    var password by remember { mutableStateOf("") }
    var error by remember { mutableStateOf<String?>(null) }
    var isSubmitting by remember { mutableStateOf(false) }
    val scope = rememberCoroutineScope()

    Column(modifier = Modifier.fillMaxSize().padding(24.dp), verticalArrangement = Arrangement.spacedBy(16.dp)) {
        ProgressDots(currentStep = 2, totalSteps = 4)
        Column(modifier = Modifier.weight(1f).fillMaxWidth(), verticalArrangement = Arrangement.spacedBy(16.dp)) {
            Text("Create your account", style = MelvanexType.headline)
            CredentialFields(email, password, { email = it }, { password = it })
            ErrorLine(error)
        }
        // Enabled needs a non-blank email and a non-empty password; the email is trimmed before
        // sending, the password is sent as typed.
        MelvanexButton(
            text = if (isSubmitting) "Creating account…" else "Sign up",
            onClick = {
                isSubmitting = true
                error = null
                scope.launch {
                    // Success needs no navigation here: the new session turns the auth state
                    // SignedIn, and MelvanexNavHost moves on to founder_type.
                    runCatching { authViewModel.signUpWithPassword(email.trim(), password) }
                        .onFailure { error = authErrorMessage(it) }
                    // Cleared on both outcomes, since runCatching turns a thrown failure into the
                    // error text instead of ending the coroutine early.
                    isSubmitting = false
                }
            },
            modifier = Modifier.fillMaxWidth(),
            enabled = email.isNotBlank() && password.isNotEmpty() && !isSubmitting,
        )
        // Only navigates; what was typed here lives in this screen's state and is not carried to
        // sign-in.
        TextButton(onClick = onGoToSignIn) { Text("I already have an account") }
    }
}
