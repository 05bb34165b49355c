package app.melvanex

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.navigation.NavHostController
import androidx.navigation.NavType
import androidx.navigation.compose.NavHost
import androidx.navigation.compose.composable
import androidx.navigation.compose.rememberNavController
import androidx.navigation.navArgument
import app.melvanex.auth.AuthUiState
import app.melvanex.auth.AuthViewModel
import app.melvanex.data.ChatRepository
import app.melvanex.data.PERSONAS
import app.melvanex.data.Persona
import app.melvanex.ui.app.AppScaffold
import app.melvanex.ui.app.AppTab
import app.melvanex.ui.app.ChatScreen
import app.melvanex.ui.app.ConversationScreen
import app.melvanex.ui.app.HistoryScreen
import app.melvanex.ui.app.ProfileScreen
import app.melvanex.ui.onboarding.FounderTypeScreen
import app.melvanex.ui.onboarding.RevealScreen
import app.melvanex.ui.onboarding.SignInScreen
import app.melvanex.ui.onboarding.SignUpScreen
import app.melvanex.ui.onboarding.WelcomeScreen

// Pre-signin entry routes. A signed-out user already on one of these is left where they are;
// a signed-in, onboarded user on one of them is sent on to "chat".
private val ONBOARDING_ENTRY_ROUTES = setOf("welcome", "signup", "signin")

/**
 * The main screens of the app:
 *
 * - Chat        -> main AI co-founder screen (per saved persona)
 * - History     -> list of past conversations
 * - Profile     -> founder's saved onboarding info + logout
 * - Sign Up     -> create an account
 * - Sign In     -> existing-account login
 *
 * Plus the onboarding path (welcome -> founder type -> reveal) that a signed-in account without
 * a profile goes through before reaching the main app.
 */
@Composable
fun MelvanexNavHost(authViewModel: AuthViewModel, chatRepository: ChatRepository) {
    val navController = rememberNavController()
    val authState by authViewModel.state.collectAsState()

    // Reacts to sign in/out, and also when onboarding completes (profile becomes non-null mid
    // session), so no screen has to remember to manually navigate on a state change of its own.
    LaunchedEffect(authState) {
        val current = navController.currentDestination?.route
        when (val s = authState) {
            // Deliberately do nothing while the auth state is still loading -- a Loading
            // transition must not yank the user between screens.
            AuthUiState.Loading -> Unit
            // current is null before the graph has a destination; null is not in the set, so that
            // case also navigates.
            AuthUiState.SignedOut -> if (current !in ONBOARDING_ENTRY_ROUTES) {
                navController.navigateAndClear("welcome")
            }
            is AuthUiState.SignedIn -> when {
                // Checked first, so a profile-less account on "welcome" or "signin" goes to
                // "founder_type", never to "chat".
                s.profile == null -> if (current != "founder_type") {
                    navController.navigateAndClear("founder_type")
                }
                // Onboarded users on "history", "profile" or a conversation match no branch and
                // stay put.
                current == null ||
                    current in ONBOARDING_ENTRY_ROUTES ||
                    current == "founder_type" -> {
                    // "current == null" means no destination is known yet; a restored,
                    // fully-onboarded session is then pushed on to "chat" as well.
                    navController.navigateAndClear("chat")
                }
            }
        }
    }

    // The auth effect replaces this start screen once the state is known.
    NavHost(navController = navController, startDestination = "welcome") {
        composable("welcome") {
            WelcomeScreen(
                onSignUp = { navController.navigate("signup") },
                onSignIn = { navController.navigate("signin") },
            )
        }
        composable("signup") {
            SignUpScreen(authViewModel) { navController.navigate("signin") }
        }
        composable("signin") {
            SignInScreen(authViewModel) { navController.navigate("signup") }
        }
        composable("founder_type") {
            // Drops founder_type, so back from reveal cannot reopen the choice once it is made.
            FounderTypeScreen(authViewModel) { navController.navigate("reveal") { popUpTo("founder_type") { inclusive = true } } }
        }
        composable("reveal") {
            // Blank until a profile exists, so reveal never runs with half-finished onboarding.
            val profile = (authState as? AuthUiState.SignedIn)?.profile ?: return@composable
            // getValue throws if personaKey has no entry in PERSONAS, so every saved key must
            // exist there.
            val persona = PERSONAS.getValue(profile.personaKey)
            // A missing startup context is passed as an empty string.
            RevealScreen(persona, profile.startupContext ?: "", chatRepository) {
                navController.navigateAndClear("chat")
            }
        }

        composable("chat") {
            withPersona(authState) { persona ->
                AppShell(navController, "chat", persona) { ChatScreen(persona, chatRepository) }
            }
        }
        composable("history") {
            withPersona(authState) { persona ->
                AppShell(navController, "history", persona) {
                    HistoryScreen(chatRepository) { id -> navController.navigate("conversation/$id") }
                }
            }
        }
        composable("profile") {
            withPersona(authState) { persona ->
                AppShell(navController, "profile", persona) {
                    val profile = (authState as? AuthUiState.SignedIn)?.profile
                    if (profile != null) {
                        ProfileScreen(profile, authViewModel) {
                            navController.navigateAndClear("welcome")
                        }
                    }
                }
            }
        }
        composable(
            "conversation/{id}",
            arguments = listOf(navArgument("id") { type = NavType.StringType }),
        ) { backStackEntry ->
            val id = backStackEntry.arguments?.getString("id") ?: return@composable
            // Same guard as withPersona: after sign-out this blanks until the effect navigates to
            // "welcome".
            val profile = (authState as? AuthUiState.SignedIn)?.profile ?: return@composable
            val persona = PERSONAS.getValue(profile.personaKey)
            ConversationScreen(id, persona, chatRepository) { navController.popBackStack() }
        }
    }
}

@Composable
private fun withPersona(authState: AuthUiState, content: @Composable (Persona) -> Unit) {
    // Renders nothing when not signed in or before the profile exists; the auth effect then moves
    // the user to a route that fits the state.
    val profile = (authState as? AuthUiState.SignedIn)?.profile ?: return
    content(PERSONAS.getValue(profile.personaKey))
}

/**
 * Shared bottom-nav/top-bar frame for the main tabs. Sub-screens pushed over the top of a
 * tab ("conversation/{id}") do NOT go through this.
 */
@Composable
private fun AppShell(
    navController: NavHostController,
    currentRoute: String,
    persona: Persona,
    content: @Composable () -> Unit,
) {
    // first throws unless currentRoute is the route of some AppTab; callers pass only "chat",
    // "history" or "profile".
    val currentTab = AppTab.entries.first { it.route == currentRoute }
    AppScaffold(
        currentTab = currentTab,
        accentColor = persona.accentColor,
        onTabSelected = { tab ->
            navController.navigate(tab.route) {
                // A single shared back stack: switching tabs replaces rather than stacks, so the
                // user can't endlessly "back" through tab switches.
                popUpTo("chat") { inclusive = false }
                // Reselecting the tab already shown does not push a second copy.
                launchSingleTop = true
            }
        },
        content = content,
    )
}

// Navigates to the route and clears the whole back stack below it.
private fun NavHostController.navigateAndClear(route: String) {
    navigate(route) {
        popUpTo(0) { inclusive = true }
        // Skips re-creating the route when it is already on top, e.g. "chat" requested twice in a
        // row.
        launchSingleTop = true
    }
}
