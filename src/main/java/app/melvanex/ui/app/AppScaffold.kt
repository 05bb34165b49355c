/*
 * Lays out the main tab screens as a Scaffold: the wordmark on top, one bottom-bar item per
 * AppTab, and the caller's content inside. It keeps no state of its own. currentTab decides which
 * item is selected, and a tap only reports the tab through onTabSelected. The highlight moves only
 * after the caller switches routes and passes the new tab back in.
 */
package app.melvanex.ui.app

import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.material3.NavigationBar
import androidx.compose.material3.NavigationBarItem
import androidx.compose.material3.NavigationBarItemDefaults
import androidx.compose.material3.Scaffold
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.unit.dp
import app.melvanex.ui.theme.BgBase
import app.melvanex.ui.theme.BgRaised
import app.melvanex.ui.theme.InkMuted
import app.melvanex.ui.theme.MelvanexType

/**
 * The frame of the main tabs: the wordmark on top, [content] in between, and a bottom bar whose
 * selected tab takes the persona's [accentColor].
 */
@Composable
fun AppScaffold(
    currentTab: AppTab,
    accentColor: Color,
    onTabSelected: (AppTab) -> Unit,
    content: @Composable () -> Unit,
) {
    // Scaffold's padding holds the heights of the top and bottom bars; applying it to the Box
    // keeps the content from sliding under either bar.
    Scaffold(
        containerColor = BgBase,
        topBar = { Text("Melvanex", style = MelvanexType.wordmark, modifier = Modifier.padding(start = 24.dp, top = 16.dp)) },
        bottomBar = {
            NavigationBar(containerColor = BgRaised) {
                // Iterating the enum puts the items in declaration order, so a new AppTab entry
                // appears in the bar with no change here. The indicator is the accent at 16%
                // alpha. The label's Unspecified colour lets it take the item's accent or muted
                // icon colour.
                AppTab.entries.forEach { tab ->
                    NavigationBarItem(
                        selected = tab == currentTab,
                        onClick = { onTabSelected(tab) },
                        // The label is the whole mark; a tab has no icon of its own.
                        icon = { Text(tab.label, style = MelvanexType.label.copy(color = Color.Unspecified)) },
                        colors = NavigationBarItemDefaults.colors(
                            selectedIconColor = accentColor,
                            unselectedIconColor = InkMuted,
                            indicatorColor = accentColor.copy(alpha = 0.16f),
                        ),
                    )
                }
            }
        },
    ) { padding ->
        Box(modifier = Modifier.fillMaxSize().padding(padding)) { content() }
    }
}
