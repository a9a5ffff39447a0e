/*
 * Robolectric tests covering four areas: the home screen (FileTypeActivity) and its plan check,
 * the side menu hosted by ExtensionActivity, the notifications list, and choosing or searching a
 * service. They run against the server fixture and helpers inherited from AppTest. Each test signs
 * in a user, seeds SPUser preferences or feature flags, and builds a screen with setup(). It then
 * clicks views, polls with waitFor for asynchronous work, and checks started intents, stored
 * preferences and server tables. started drains the queue of started intents and dialogWith finds
 * the dialog holding a given view, so later calls only see what happened since.
 */
package com.torlanor.app

import android.app.Activity
import android.app.Dialog
import android.content.Intent
import android.view.View
import android.webkit.WebView
import android.widget.EditText
import android.widget.RadioButton
import android.widget.RadioGroup
import androidx.recyclerview.widget.RecyclerView
import com.torlanor.app.activities.ErgonomicActivity
import com.torlanor.app.activities.ExtensionActivity
import com.torlanor.app.activities.FileListLeanActivity
import com.torlanor.app.activities.FileTypeActivity
import com.torlanor.app.activities.GlossaryActivity
import com.torlanor.app.activities.NotificationsActivity
import com.torlanor.app.activities.OpenProjectActivity
import com.torlanor.app.activities.ProcessActivity
import com.torlanor.app.activities.ProjectsActivity
import com.torlanor.app.activities.SearchActivity
import com.torlanor.app.activities.SelectServiceActivity
import com.torlanor.app.activities.SubscriptionConfirmationActivity
import com.torlanor.app.activities.UnsafeObservationActivity
import com.torlanor.app.activities.UserSectionActivity
import com.torlanor.app.activities.ValueAddedActivity
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.preference.SPColors
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Urls
import com.torlanor.app.util.Utility
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

/** J10 home, J11 side menu, J12 notifications, J14 choose a service. */
class HomeJobsTest : AppTest() {

    /** Every screen started so far, newest first (the plan check may start one of its own meanwhile). */
    private fun started(activity: Activity): List<Intent> =
        generateSequence { shadowOf(activity).nextStartedActivity }.toList()

    /**
     * Maps each intent to its target class name; an intent with no component yields null in the
     * list.
     */
    private fun names(intents: List<Intent>) = intents.map { it.component?.className }

    /** What CheckUserSubscriptionValidity stores after a check that finds a running plan. */
    private fun validPlanState(features: String) {
        // Together with the start and end dates below, this lets the home plan check see a running
        // plan, so home stays open instead of routing to the expired-plan screen.
        SPUser.setString(context, "current_plan", "Monthly")
        SPUser.setString(context, "plan_start_date", "2026-12-01 00:00:00")
        SPUser.setString(context, "plan_end_date", "2027-01-01 00:00:00")
        // The features argument is a comma-separated list, as in "unsafe,ergonomic,user_section".
        Utility.enableFeatures(context, features)
        // This is the same flag the first test waits for after the colours are stored, so it is
        // set here as well.
        SPUser.setBooleanValue(context, "got_colours", true)
    }

    /** The newest shown dialog holding view [id] (the progress overlays are dialogs too). */
    private fun dialogWith(id: Int): Dialog = ShadowDialog.getShownDialogs().last { it.isShowing && it.findViewById<View>(id) != null }

    /**
     * A fresh user with no stored plan state is routed to the expired-plan screen, and colours are
     * fetched afterwards.
     */
    @Test
    fun homePlanCheckRoutesExpiredPlanAndStoresColours() {
        signedInUser()
        val home = Robolectric.buildActivity(FileTypeActivity::class.java).setup().get()
        // The plan check is asynchronous, so the test polls until home finishes itself while
        // handing off.
        waitFor("expired-plan routing") { home.isFinishing }
        val next = shadowOf(home).nextStartedActivity
        assertEquals(SubscriptionConfirmationActivity::class.java.name, next.component?.className)
        // A default of -1 separates a missing extra from 0, which here means no received projects
        // to open.
        assertEquals(0, next.getIntExtra("data", -1))
        assertTrue(SPUser.getBooleanValue(context, "subscription_exp"))
        waitFor("colours") { SPUser.getBooleanValue(context, "got_colours") }
        // valueAdded is read only once got_colours is set, so the stored colour comes from the
        // completed fetch.
        assertEquals("#4CAF50", SPColors(context).valueAdded)
    }

    @Test
    fun expiredPlanRoutingSaysWhetherReceivedProjectsCanBeOpened() {
        // Another user shares a project to this user's email before home starts, which turns the
        // routing extra into 1.
        signedInUser()
        val mail = SPUser.getString(context, "email")!!
        // nanoTime keeps the email unique, so registration never collides with users from earlier
        // tests on the same server.
        val owner = post("userRegister", "email" to "o${System.nanoTime()}@example.com", "password" to "secret12")
            .getJSONObject("response").getString("user_id")
        val project = post("createShare", "user_id" to owner, "title" to "Line 4", "service_type" to "1")
            .getJSONObject("response").getString("id")
        post("shareToUser", "sender_id" to owner, "email_ids" to mail, "share_id" to project)
        val home = Robolectric.buildActivity(FileTypeActivity::class.java).setup().get()
        waitFor("expired-plan routing") { home.isFinishing }
        assertEquals(1, shadowOf(home).nextStartedActivity.getIntExtra("data", -1))
    }

    @Test
    fun homeActionsOpenTheirScreensAndCreateAProject() {
        // A running plan with the three features set keeps home open, so its buttons can be
        // exercised.
        val me = signedInUser()
        validPlanState("unsafe,ergonomic,user_section")
        SPUser.setString(context, "service_type_name", "Manufacturing")
        val home = Robolectric.buildActivity(FileTypeActivity::class.java).setup().get()

        home.findViewById<View>(R.id.btn_view_file).performClick()
        // view_file is set to true by the view button and to false by the create button, which
        // tells the next screen which mode to use.
        assertTrue(SPUser.getBooleanValue(context, "view_file"))
        home.findViewById<View>(R.id.btn_create_file).performClick()
        assertFalse(SPUser.getBooleanValue(context, "view_file"))
        home.findViewById<View>(R.id.btn_project_management).performClick()
        assertTrue(SPUser.getBooleanValue(context, "close_app"))
        // started drains all three clicks at once; containsAll is used because the plan check may
        // have queued a screen of its own, and the list is the failure message.
        val opened = names(started(home))
        assertTrue(opened.toString(), opened.containsAll(listOf(FileListLeanActivity::class.java.name,
            SelectServiceActivity::class.java.name, ProjectsActivity::class.java.name)))

        home.findViewById<View>(R.id.btn_create_project).performClick()
        // Selecting by the title field skips any progress overlay dialog shown at the same moment.
        val dialog = dialogWith(R.id.et_title)
        dialog.findViewById<EditText>(R.id.et_title).setText("Paint shop")
        dialog.findViewById<View>(R.id.btn_submit).performClick()
        // The project is saved on the server first, and the dialog closes only after that, so the
        // two waits run in this order.
        waitFor("project saved") { server.table("projects").any { it.get("title").asString == "Paint shop" } }
        waitFor("project opened") { !dialog.isShowing }
        // This drains only the intents started since the earlier call to started.
        val open = started(home).first { it.component?.className == OpenProjectActivity::class.java.name }
        val item = open.getSerializableExtra("ITEM") as ProjectData
        assertEquals("Paint shop", item.title)
        // The project row must belong to the signed-in user whose id signedInUser returned.
        assertEquals(me.toString(), server.table("projects").first { it.get("title").asString == "Paint shop" }.get("user_id").asString)
    }

    @Test
    fun sideMenuEntriesOpenTheirScreens() {
        signedInUser()
        val host = Robolectric.buildActivity(ExtensionActivity::class.java).setup().get()
        host.findViewById<View>(R.id.ll_glossary).performClick()
        val glossary = shadowOf(host).nextStartedActivity
        assertEquals(GlossaryActivity::class.java.name, glossary.component?.className)
        assertEquals(host.getString(R.string.glossary), glossary.getStringExtra("type"))
        // Glossary leaves the host open, while notifications finishes it (next assertion).
        assertFalse(host.isFinishing)
        host.findViewById<View>(R.id.ll_notifications).performClick()
        assertEquals(NotificationsActivity::class.java.name, nextActivity(host))
        assertTrue(host.isFinishing)
    }

    @Test
    fun sideMenuFeatureGatesOpenTheScreenOrAskForAnUpgrade() {
        signedInUser()
        // Only image capture and ergonomic are enabled, so unsafe observation and user section are
        // gated and show the plan-validity dialog naming the feature.
        Utility.enableFeatures(context, "Image capture,ergonomic")
        val host = Robolectric.buildActivity(ExtensionActivity::class.java).setup().get()
        for (entry in listOf(R.id.ll_unsafe_observation_activity to R.string.unsafe_observation, R.id.ll_user_section to R.string.user_section)) {
            host.findViewById<View>(entry.first).performClick()
            val alert = dialogWith(R.id.txt_plan_validity)
            assertTrue(texts(alert.window!!.decorView).contains(host.getString(entry.second)))
            alert.findViewById<View>(R.id.tv_save_activity_dialog_cancel).performClick()
        }
        // No gated click may start a screen; cancelling each dialog leaves the host running.
        assertEquals(null, nextActivity(host))
        assertFalse(host.isFinishing)
        host.findViewById<View>(R.id.ll_ergonomic_activity).performClick()
        assertEquals(ErgonomicActivity::class.java.name, nextActivity(host))

        // A new host is built so the changed feature flags are read when the screen starts; a set
        // is compared because the start order does not matter.
        Utility.enableFeatures(context, "unsafe,user_section")
        val next = Robolectric.buildActivity(ExtensionActivity::class.java).setup().get()
        next.findViewById<View>(R.id.ll_unsafe_observation_activity).performClick()
        next.findViewById<View>(R.id.ll_user_section).performClick()
        assertEquals(setOf(UnsafeObservationActivity::class.java.name, UserSectionActivity::class.java.name), names(started(next)).toSet())
    }

    @Test
    fun sideMenuFeedbackIsSaved() {
        val me = signedInUser()
        val host = Robolectric.buildActivity(ExtensionActivity::class.java).setup().get()
        host.findViewById<View>(R.id.ll_rate_comment).performClick()
        val dialog = dialogWith(R.id.et_feedback)
        dialog.findViewById<EditText>(R.id.et_feedback).setText("Clear and quick")
        dialog.findViewById<View>(R.id.tv_save_activity_dialog_ok).performClick()
        waitFor("feedback sent") { !dialog.isShowing }
        // The newest row is last, and it must carry the user's id, the text and the device
        // "Android".
        val saved = server.table("feedback").last()
        assertEquals(me.toString(), saved.get("user_id").asString)
        assertEquals("Clear and quick", saved.get("feedback").asString)
        assertEquals("Android", saved.get("device").asString)
    }

    @Test
    fun helpOpensTheScreensHelpPage() {
        signedInUser()
        // The service type is set before the screen starts.
        SPUser.setString(context, "service_type", "1")
        val screen = Robolectric.buildActivity(ValueAddedActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.tv_help).performClick()
        val web = dialogWith(R.id.web_view_help).findViewById<WebView>(R.id.web_view_help)
        // The help URL is Urls.HELP followed by the screen's key.
        assertEquals(Urls.HELP + "value_added", shadowOf(web).lastLoadedUrl)
    }

    @Test
    fun notificationsListGeneralNoticesAndNoOtherUsers() {
        signedInUser()
        // The owner shares a project to a third user, so that share must not appear among this
        // user's notifications.
        val owner = post("userRegister", "email" to "n${System.nanoTime()}@example.com", "password" to "secret12", "first_name" to "Bo")
            .getJSONObject("response").getString("user_id")
        val other = "o${System.nanoTime()}@example.com"
        post("userRegister", "email" to other, "password" to "secret12", "first_name" to "Cy")
        val project = post("createShare", "user_id" to owner, "title" to "Dock ${System.nanoTime()}", "service_type" to "1")
            .getJSONObject("response")
        post("shareToUser", "sender_id" to owner, "email_ids" to other, "share_id" to project.getString("id"))
        val screen = Robolectric.buildActivity(NotificationsActivity::class.java).setup().get()
        val list = screen.findViewById<RecyclerView>(R.id.rv_value_added)
        waitFor("notifications") { list.adapter != null && list.adapter!!.itemCount > 0 }
        // Measuring and laying out forces the RecyclerView to bind its rows, so texts can read
        // them; a 4000-pixel height leaves room for every row.
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        assertTrue(texts(list).any { it.startsWith("Welcome!") })
        assertTrue(texts(list).none { it.contains(project.getString("title")) })
        // With at least one notice listed, the empty-state image is hidden.
        assertEquals(View.GONE, screen.findViewById<View>(R.id.img_empty).visibility)
    }

    @Test
    fun chooseAndSearchAService() {
        signedInUser()
        // A second login returns the services array, which the select screen reads from
        // all_services.
        val login = post("userLoginV1", "email" to SPUser.getString(context, "email")!!, "password" to "secret12")
        SPUser.setString(context, "all_services", login.getJSONObject("response").getJSONArray("services").toString())
        val select = Robolectric.buildActivity(SelectServiceActivity::class.java).setup().get()
        val group = select.findViewById<RadioGroup>(R.id.rg_select_service_option)
        (0 until group.childCount).map { group.getChildAt(it) as RadioButton }.first { it.text == "Healthcare" }.isChecked = true
        select.findViewById<View>(R.id.btn_select_service_next).performClick()
        // Choosing Healthcare stores its id "2" together with its name, then opens
        // ProcessActivity.
        assertEquals("2", SPUser.getString(context, "service_type"))
        assertEquals("Healthcare", SPUser.getString(context, "service_type_name"))
        assertEquals(ProcessActivity::class.java.name, nextActivity(select))

        val search = Robolectric.buildActivity(SearchActivity::class.java).setup().get()
        val list = search.findViewById<RecyclerView>(R.id.rv_search_menufecture)
        waitFor("services") { list.adapter != null }
        // Typing filters the list, so the lowercase query "health" leaves only Healthcare.
        search.findViewById<EditText>(R.id.et_search_service).setText("health")
        list.measure(0, 0); list.layout(0, 0, 1080, 4000)
        assertEquals(listOf("Healthcare"), texts(list))
    }
}
