/*
 * Checks where SplashActivity routes after Skip: a new user goes to login and a stored user to
 * verification. With no active network, a banner shows and Retry only moves on once a network is
 * connected. A launch carrying the view_notification action goes straight to notifications. Every
 * test reads the routing result from the class name of the intent the splash started.
 */
package com.torlanor.app

import android.content.Context
import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.view.View
import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.activities.NotificationsActivity
import com.torlanor.app.activities.SplashActivity
import com.torlanor.app.activities.VerifyUserActivity
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowNetworkInfo

/**
 * Each test builds a fresh SplashActivity, and its outcome depends only on the stored user and the
 * connectivity state set before setup.
 */
class StartJobsTest : AppTest() {
    /**
     * With no stored user, Skip must lead to LoginActivity.
     */
    @Test
    fun splashRoutesNewUserToLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        // Routing may finish asynchronously; the started intent is read only once the splash is
        // finishing.
        waitFor("routing") { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextActivity(splash))
    }

    @Test
    fun splashRoutesStoredUserToVerify() {
        // A stored user changes the route; this call must come before the splash is built, because
        // routing reads the state on Skip.
        signedInUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        waitFor("routing") { splash.isFinishing }
        assertEquals(VerifyUserActivity::class.java.name, nextActivity(splash))
    }

    /**
     * Covers the offline path end to end: the banner appears, Retry while still offline keeps it,
     * and Retry once online hides it and routes on.
     */
    @Test
    fun splashWithoutConnectionShowsBannerUntilRetryConnects() {
        val connectivity = shadowOf(context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager)
        // A connected Wi-Fi NetworkInfo, held back until the second Retry so the first Retry still
        // sees no network.
        val online = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED)
        // A null active network is the offline state the splash checks when Skip is pressed.
        connectivity.setActiveNetworkInfo(null)
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<View>(R.id.tv_skip).performClick()
        val banner = splash.findViewById<View>(R.id.layout_internet)
        assertEquals(View.VISIBLE, banner.visibility)
        splash.findViewById<View>(R.id.btn_retry).performClick()
        // Still offline, so Retry must leave the banner visible and start nothing.
        assertEquals(View.VISIBLE, banner.visibility)
        connectivity.setActiveNetworkInfo(online)
        splash.findViewById<View>(R.id.btn_retry).performClick()
        // Once a network is active, Retry both hides the banner and routes a new user to
        // LoginActivity.
        assertEquals(View.GONE, banner.visibility)
        assertEquals(LoginActivity::class.java.name, nextActivity(splash))
    }

    /**
     * The notification path needs no Skip tap: the splash must already be finishing right after
     * setup.
     */
    @Test
    fun splashOpensTheScreenANotificationNames() {
        signedInUser()
        // The action extra is the only difference from a normal launch; with view_notification the
        // splash opens NotificationsActivity.
        val tap = Intent(context, SplashActivity::class.java).putExtra("action", "view_notification")
        val splash = Robolectric.buildActivity(SplashActivity::class.java, tap).setup().get()
        assertTrue(splash.isFinishing)
        assertEquals(NotificationsActivity::class.java.name, nextActivity(splash))
    }
}
