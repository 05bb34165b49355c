/*
 * Holds the pieces that sign-up and sign-in share: two hoisted text fields, an error line, and the
 * mapping from a failure to its message. The fields own no state. Each keystroke goes to the
 * caller's lambda and comes back as email or password, so a caller that ignores the change freezes
 * the field. authErrorMessage prefers an AuthRestException's errorDescription, then the
 * throwable's message, then a fixed sentence.
 */
package app.melvanex.ui.onboarding

import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.text.KeyboardOptions
import androidx.compose.material3.OutlinedTextField
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.text.input.KeyboardType
import androidx.compose.ui.text.input.PasswordVisualTransformation
import app.melvanex.ui.theme.MelvanexType
import app.melvanex.ui.theme.StateError
import io.github.jan.supabase.auth.exception.AuthRestException

// The email and password fields that sign-up and sign-in share.
@Composable
internal fun CredentialFields(
    email: String,
    password: String,
    onEmailChange: (String) -> Unit,
    onPasswordChange: (String) -> Unit,
) {
    OutlinedTextField(
        value = email,
        onValueChange = onEmailChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Email") },
        singleLine = true,
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Email),
    )
    // PasswordVisualTransformation only masks what is drawn; the value passed to onPasswordChange
    // is the plain text.
    OutlinedTextField(
        value = password,
        onValueChange = onPasswordChange,
        modifier = Modifier.fillMaxWidth(),
        label = { Text("Password") },
        singleLine = true,
        visualTransformation = PasswordVisualTransformation(),
        keyboardOptions = KeyboardOptions(keyboardType = KeyboardType.Password),
    )
}

// Shown in the error colour, as FounderTypeScreen shows its error.
@Composable
internal fun ErrorLine(error: String?) {
    // A null error emits nothing, so the line takes no space in the column until a failure sets
    // it.
    if (error != null) Text(error, style = MelvanexType.caption.copy(color = StateError))
}

// Auth errors carry the server's own sentence; any other failure falls back to its message.
internal fun authErrorMessage(error: Throwable): String =
    (error as? AuthRestException)?.errorDescription ?: error.message ?: "Something went wrong."
