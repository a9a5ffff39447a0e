package com.torlanor.app

import android.app.Activity
import android.os.Looper
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder
import org.robolectric.RuntimeEnvironment
import backend.BackendServer
import com.torlanor.app.preference.SPUser
import org.json.JSONObject
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowLooper

/** Base of the app's tests: the backend stand-in on loopback behind the BASE_URL setting. */
@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    companion object {
        val server: BackendServer by lazy {
            BackendServer.start(0).also { System.setProperty("torlanor.base_url", it.baseUrl()) }
        }
    }

    val context: android.content.Context get() = RuntimeEnvironment.getApplication()

    @Before
    fun startBackend() {
        server
    }

    /** Runs the main looper until [done] holds (network replies arrive on other threads). */
    fun waitFor(what: String = "condition", done: () -> Boolean) {
        val end = System.currentTimeMillis() + 10000
        while (System.currentTimeMillis() < end) {
            ShadowLooper.idleMainLooper()
            if (done()) return
            Thread.sleep(20)
        }
        assertTrue("timed out waiting for $what", done())
    }

    /** A long press as a finger makes it: down, held past the long-press time, up. */
    fun longPress(view: View) {
        val down = android.os.SystemClock.uptimeMillis()
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, down, android.view.MotionEvent.ACTION_DOWN, 1f, 1f, 0))
        ShadowLooper.idleMainLooper(android.view.ViewConfiguration.getLongPressTimeout() + 200L, java.util.concurrent.TimeUnit.MILLISECONDS)
        view.dispatchTouchEvent(android.view.MotionEvent.obtain(down, android.os.SystemClock.uptimeMillis(), android.view.MotionEvent.ACTION_UP, 1f, 1f, 0))
        ShadowLooper.idleMainLooper()
    }

    /** Runs [block] while the requests it sends wait on a server that never answers; they fail after. */
    fun <T> unanswered(block: () -> T): T {
        val silent = java.net.ServerSocket(0)
        System.setProperty("http.proxyHost", "127.0.0.1")
        System.setProperty("http.proxyPort", "${silent.localPort}")
        System.setProperty("http.nonProxyHosts", "")
        try {
            return block()
        } finally {
            silent.close()
            listOf("http.proxyHost", "http.proxyPort", "http.nonProxyHosts").forEach { System.clearProperty(it) }
        }
    }

    fun nextActivity(activity: Activity): String? = shadowOf(activity).nextStartedActivity?.component?.className

    /** Taps save with storage refused and answers the request with a denial: it is not asked again. */
    fun saveRefused(screen: Activity) {
        screen.findViewById<View>(R.id.txt_save).performClick()
        val asked = shadowOf(screen).lastRequestedPermission
        screen.onRequestPermissionsResult(asked.requestCode, asked.requestedPermissions, intArrayOf(android.content.pm.PackageManager.PERMISSION_DENIED))
        assertSame(asked, shadowOf(screen).lastRequestedPermission)
        shadowOf(screen).clearNextStartedActivities() // the permission request's own intent
    }

    /** All texts a view tree shows. */
    fun texts(view: View): List<String> = when (view) {
        is TextView -> listOf(view.text.toString())
        is ViewGroup -> (0 until view.childCount).flatMap { texts(view.getChildAt(it)) }
        else -> emptyList()
    }

    /** Fills the sign-up form as a new user would (the first country of the loaded list) and sends it. */
    fun signUp(form: View, email: String) {
        val countries = form.findViewById<android.widget.ListView>(R.id.list_view_code)
        waitFor("countries") { countries.adapter != null && countries.adapter.count > 0 }
        for ((id, text) in listOf(R.id.et_signup_fname to "Ann", R.id.et_signup_lname to "Lee", R.id.et_signup_email to email,
                R.id.et_signup_mobile to "0123456789", R.id.et_signup_password to "secret12", R.id.et_signup_confirm_pass to "secret12"))
            form.findViewById<android.widget.EditText>(id).setText(text)
        countries.adapter.getView(0, null, countries).performClick()
        form.findViewById<View>(R.id.btn_sign_up).performClick()
    }

    /** Calls an endpoint of the stand-in directly (test set-up), returning its reply. */
    fun post(endpoint: String, vararg params: Pair<String, String>): JSONObject {
        val conn = URL(server.baseUrl() + endpoint).openConnection() as HttpURLConnection
        conn.requestMethod = "POST"
        conn.doOutput = true
        conn.outputStream.use { out ->
            out.write(params.joinToString("&") { (k, v) -> k + "=" + URLEncoder.encode(v, "UTF-8") }.toByteArray())
        }
        return JSONObject(conn.inputStream.bufferedReader().readText())
    }

    /** Registers and verifies a user at the stand-in, stored as the app stores it after sign-in. */
    fun signedInUser(email: String = "u${System.nanoTime()}@example.com"): Long {
        val id = post("userRegister", "email" to email, "password" to "secret12", "first_name" to "Ann", "last_name" to "Lee")
            .getJSONObject("response").getString("user_id")
        post("verifyOtp", "user_id" to id, "otp_code" to server.code(email))
        SPUser.setLong(context, "user_id", id.toLong())
        SPUser.setString(context, "email", email)
        return id.toLong()
    }
}
