/*
 * Drives the app from the splash screen through sign-up, the terms page, OTP entry, the trial
 * reminder and the intro page, printing each activity and fragment it reaches. It then follows any
 * further screens until none is started for three seconds. Each move to a new activity pops the
 * intent the current screen started and builds that class with it, so every step relies on the
 * previous screen having started exactly the next one. Fragment steps inside LoginActivity are
 * detected by polling the fragment held in its login container.
 */
package com.torlanor.app

import android.app.Activity
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import com.torlanor.app.activities.GlossaryActivity
import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.activities.SplashActivity
import com.torlanor.app.fragments.OTPVerificationFrg
import com.torlanor.app.fragments.SignInFrg
import com.torlanor.app.fragments.SignUpFrg
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController

/**
 * The start (README): launches the app in its Robolectric host as a new user would and prints
 * each screen it reaches. Run by name only (`-Dtest=StartApp`); not part of the test suite.
 */
class StartApp : AppTest() {

    /**
     * Prints the activity's class name, its title if a title view exists and has text, and then
     * every visible text on the window.
     */
    private fun show(activity: Activity) {
        val root = activity.window.decorView
        // Tries toolbar_title first and falls back to tv_title; with neither present, or with
        // empty text, only the class name is printed.
        val title = listOf(R.id.toolbar_title, R.id.tv_title).firstNotNullOfOrNull { root.findViewById<android.widget.TextView>(it) }?.text
        println("== ${activity.javaClass.simpleName}" + (if (title.isNullOrEmpty()) "" else " \"$title\""))
        // Texts come from the whole decor view, so toolbars and dialogs attached to this window
        // are included, but hidden views are dropped.
        println("   " + shownTexts(root))
    }

    /** The texts a person sees: those of the views that are shown. */
    private fun shownTexts(view: View): String =
        texts(view).zip(views(view)).filter { (text, v) -> text.isNotBlank() && v.isShown }.joinToString(" | ") { it.first }

    /**
     * Collects TextViews depth-first in child-index order; EditTexts and Buttons count because
     * they subclass TextView. shownTexts pairs this list by position with texts(view), so both
     * must walk the tree in the same order.
     */
    private fun views(view: View): List<View> = when (view) {
        is android.widget.TextView -> listOf(view)
        is android.view.ViewGroup -> (0 until view.childCount).flatMap { views(view.getChildAt(it)) }
        else -> emptyList()
    }

    /**
     * Looks up the fragment by id on every call, so callers always see whichever fragment the
     * container holds at that moment.
     */
    private fun frg(login: AppCompatActivity): Fragment? = login.supportFragmentManager.findFragmentById(R.id.container_login)

    /**
     * Waits until the container holds a fragment of the given class that already has a view, so a
     * replace that has not yet created its view is not returned early.
     */
    private fun <T : Fragment> shown(login: AppCompatActivity, kind: Class<T>): View {
        waitFor(kind.simpleName) { kind.isInstance(frg(login)) && frg(login)!!.view != null }
        println("-- ${kind.simpleName}")
        println("   " + shownTexts(frg(login)!!.requireView()))
        return frg(login)!!.requireView()
    }

    /** Opens the screen [from] started, as Android would. */
    private fun next(from: Activity): ActivityController<out Activity> {
        // peekNextStartedActivity only looks, while nextStartedActivity on the next line removes
        // the intent, so a later call sees the screen after this one.
        waitFor("the next screen") { shadowOf(from).peekNextStartedActivity() != null }
        val intent = shadowOf(from).nextStartedActivity
        @Suppress("UNCHECKED_CAST")
        val kind = Class.forName(intent.component!!.className) as Class<Activity>
        // setup() takes the activity through create, start, resume and visible, so its views and
        // start-up loading exist before show prints them.
        return Robolectric.buildActivity(kind, intent).setup().also { show(it.get()) }
    }

    /**
     * Sets text directly without typing events, so any text watchers still fire through setText
     * but no keyboard is involved.
     */
    private fun View.type(id: Int, text: String) = findViewById<EditText>(id).setText(text)

    /**
     * Runs the whole onboarding path in order. Each step waits on what the previous click
     * triggered, so reordering the steps leaves a wait with nothing to find.
     */
    @Test
    fun start() {
        val email = "new.user@example.com"
        // The printed address is where the app's requests go during this run.
        println("Backend stand-in at ${server.baseUrl()}")
        val splash = Robolectric.buildActivity(SplashActivity::class.java).setup().get()
        show(splash)
        // Skipping the splash is what makes it start the next screen, which next then opens.
        splash.findViewById<View>(R.id.tv_skip).performClick()
        val controller = next(splash)
        val login = controller.get() as LoginActivity
        shown(login, SignInFrg::class.java).findViewById<View>(R.id.txt_sign_up).performClick()
        val form = shown(login, SignUpFrg::class.java)
        signUp(form, email)
        // The terms page: its web page's "accept" calls the app's JavaScript interface.
        val terms = next(login).get() as GlossaryActivity
        (shadowOf(terms.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("app") as GlossaryActivity.WebAppInterface).continueClick(2)
        // Pausing and resuming LoginActivity brings it back to the foreground after the terms
        // page; the OTP fragment is expected only after that resume.
        controller.pause().resume()
        val otp = shown(login, OTPVerificationFrg::class.java)
        // The code is read from the server by email, so it must be the same address signUp used.
        println("   (code from the stand-in's log: ${server.code(email)})")
        otp.type(R.id.edit_txt_code, server.code(email))
        otp.findViewById<View>(R.id.btn_verify).performClick()
        // The reminder layout lives inside the OTP fragment's view, so its visibility is polled
        // there rather than on a new screen.
        waitFor("trial reminder") { otp.findViewById<View>(R.id.layout_reminder).visibility == View.VISIBLE }
        show(login)
        otp.findViewById<View>(R.id.btn_sub_rem_done).performClick()
        val intro = next(login).get() as GlossaryActivity
        (shadowOf(intro.findViewById<WebView>(R.id.web_view)).getJavascriptInterface("app") as GlossaryActivity.WebAppInterface).continueClick(1)
        var screen: Activity = next(intro).get()
        // On to wherever the app's own routing leads (the plan check decides).
        while (shadowOf(screen).peekNextStartedActivity() != null || waitQuietly(screen)) screen = next(screen).get()
        println("Reached ${screen.javaClass.simpleName}")
    }

    /**
     * Returns true as soon as the screen queues a start, polling every 20 ms for up to 3000 ms. It
     * idles the main looper each round so posted callbacks and responses delivered to it can run.
     */
    private fun waitQuietly(screen: Activity): Boolean {
        val end = System.currentTimeMillis() + 3000
        while (System.currentTimeMillis() < end) {
            org.robolectric.shadows.ShadowLooper.idleMainLooper()
            if (shadowOf(screen).peekNextStartedActivity() != null) return true
            Thread.sleep(20)
        }
        return false
    }
}
