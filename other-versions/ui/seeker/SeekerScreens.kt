/*
 * Hosts the job seeker's main screen by swapping a whole tab screen according to one remembered
 * BottomTab value. Each tab gets the same container and session, plus an onSelectTab callback that
 * writes back to that value, so the child screens drive tab switching themselves. Navigation out
 * of the tabs (job detail, profile, applications, offers, logout) goes straight through to the
 * caller's callbacks.
 */
package com.cc.chuchuang.ui.seeker

import androidx.compose.foundation.layout.PaddingValues
import androidx.compose.runtime.Composable
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableIntStateOf
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue

@Composable
fun RealSeekerHomeScreen(
    container: AppContainer,
    session: SessionUser,
    onOpenJobDetail: (Long) -> Unit,
    onOpenSubmittedApplications: () -> Unit,
    onOpenIncomingInterviews: () -> Unit,
    onOpenAcceptedOffers: () -> Unit,
    onOpenSavedJobs: () -> Unit,
    onOpenSeekerProfile: () -> Unit,
    onLogout: () -> Unit,
) {
    // This is held with remember, so the chosen tab survives recomposition but resets to HOME
    // whenever this screen leaves composition.
    var selectedTab by remember { mutableStateOf(BottomTab.HOME) }
    // Bumped when returning to the home tab so its search results reload
    var searchTrigger by remember { mutableIntStateOf(0) }
    // The home tab fills this through onInsetsChanged. It stays as an empty PaddingValues until
    // that tab reports.
    var homePageInsets by remember { mutableStateOf(PaddingValues()) }
    // Any tab other than HOME, TRAFFIC_SEARCH and MINE falls to the notifications screen. That
    // screen is the only one given currentTab, and its selector is the only one that bumps
    // searchTrigger when it switches to HOME. The other tabs' selectors set the tab without
    // bumping it.
    when (selectedTab) {
        BottomTab.HOME -> SeekerHomeTab(
            container = container,
            session = session,
            onSelectTab = { selectedTab = it },
            onOpenJobDetail = onOpenJobDetail,
            onOpenNotifications = { selectedTab = BottomTab.NOTIFICATIONS },
            onOpenSeekerProfile = onOpenSeekerProfile,
            onLogout = onLogout,
            searchRefreshTrigger = searchTrigger,
            onInsetsChanged = { homePageInsets = it },
        )
        BottomTab.TRAFFIC_SEARCH -> TrafficSearchTab(
            container = container,
            session = session,
            onOpenJobDetail = onOpenJobDetail,
            onSelectTab = { selectedTab = it },
        )
        BottomTab.MINE -> SeekerMineTab(
            container = container,
            session = session,
            onSelectTab = { selectedTab = it },
            onOpenSeekerProfile = onOpenSeekerProfile,
            onOpenSubmittedApplications = onOpenSubmittedApplications,
            onOpenIncomingInterviews = onOpenIncomingInterviews,
            onOpenAcceptedOffers = onOpenAcceptedOffers,
            onOpenSavedJobs = onOpenSavedJobs,
            onLogout = onLogout,
            onOpenJobDetail = onOpenJobDetail,
        )
        else -> SeekerNotificationsTab(
            container = container,
            session = session,
            currentTab = selectedTab,
            showTabBar = true,
            onSelectTab = {
                if (it == BottomTab.HOME) searchTrigger++
                selectedTab = it
            },
            onOpenJobDetail = onOpenJobDetail,
            homePageInsets = if (selectedTab == BottomTab.HOME) homePageInsets else null,
        )
    }
}
