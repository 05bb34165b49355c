/*
 * Declaration order sets the bar's left-to-right order; tests also click tabs by label.
 */
package app.melvanex.ui.app

/** The bottom-bar tabs; [route] is the tab's destination in the nav graph. */
enum class AppTab(val route: String, val label: String) {
    CHAT("chat", "Chat"),
    HISTORY("history", "History"),
    PROFILE("profile", "Profile"),
}
