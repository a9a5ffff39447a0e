package com.torlanor.app

import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.activities.SplashActivity
import com.torlanor.app.activities.VerifyUserActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.Robolectric

class StartJobsTest : AppTest() {
    @Test
    fun splashRoutesNewUserToLogin() {
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        waitFor("routing") { splash.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextActivity(splash))
    }

    @Test
    fun splashRoutesStoredUserToVerify() {
        signedInUser()
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        splash.findViewById<android.view.View>(R.id.tv_skip).performClick()
        waitFor("routing") { splash.isFinishing }
        assertEquals(VerifyUserActivity::class.java.name, nextActivity(splash))
    }
}
