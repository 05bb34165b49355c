/*
 * Builds the app's objects on each activity creation: it takes the Supabase client from
 * MelvanexApp, gets an AuthViewModel through viewModels so it survives configuration changes,
 * creates a ChatRepository on the same client, and hands both to MelvanexNavHost inside the theme.
 */
package app.melvanex

import android.os.Bundle
import androidx.activity.ComponentActivity
import androidx.activity.compose.setContent
import androidx.activity.viewModels
import app.melvanex.auth.AuthViewModel
import app.melvanex.data.ChatRepository
import app.melvanex.ui.theme.MelvanexTheme

class MainActivity : ComponentActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        val supabase = (application as MelvanexApp).supabase
        val authViewModel: AuthViewModel by viewModels { AuthViewModel.factory(supabase) }
        val chatRepository = ChatRepository(supabase)
        setContent {
            MelvanexTheme { MelvanexNavHost(authViewModel, chatRepository) }
        }
    }
}
