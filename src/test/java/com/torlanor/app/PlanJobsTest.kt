/*
 * Robolectric tests for the subscription plans screen, the expired-plan screen and logout from
 * that screen and from the side menu, run against the AppTest server fixture. text reads a view's
 * text, token reads a user's fcm_token from the server users table, and features reads the feature
 * list of the newest dialog. The logout tests register a token first so that its removal on logout
 * can be observed.
 */
package com.torlanor.app

import android.view.View
import android.widget.ImageView
import android.widget.ListView
import android.widget.TextView
import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.activities.ProjectsActivity
import com.torlanor.app.activities.SubscriptionActivity
import com.torlanor.app.activities.SubscriptionConfirmationActivity
import com.torlanor.app.preference.SPUser
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog

class PlanJobsTest : AppTest() {

    fun text(activity: android.app.Activity, id: Int) = activity.findViewById<TextView>(id).text.toString()

    /**
     * Yields "" when the user row has no fcm_token, which is the value expected after logout.
     */
    fun token(user: Long) = server.table("users").first { it["id"].asString == "$user" }["fcm_token"]?.asString ?: ""

    /** The marks of the features list of the dialog on top, by feature name. */
    fun features(): Map<String, Int> {
        val list = ShadowDialog.getLatestDialog().findViewById<ListView>(R.id.list_view_feature)
        // Each row is inflated fresh (no recycled view), and a duplicate feature name would keep
        // only the last row's mark.
        return (0 until list.adapter.count).associate {
            val row = list.adapter.getView(it, null, list)
            row.findViewById<TextView>(R.id.txt_feature).text.toString() to
                    shadowOf(row.findViewById<ImageView>(R.id.img_icon).drawable).createdFromResId
        }
    }

    @Test
    fun plansShowCurrentPlanFeaturesAndStayUnpaid() {
        signedInUser()
        val screen = Robolectric.buildActivity(SubscriptionActivity::class.java).setup().get()
        // A signed-in user with no purchase shows the plan "Free".
        waitFor("current plan") { text(screen, R.id.txt_current_plan) == "Free" }
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_plans).visibility)
        waitFor("store products") { text(screen, R.id.txt_plan_name).isNotEmpty() }
        // Plan one is clicked last, so Silver stays selected for the feature list and the purchase
        // below.
        for ((plan, name) in listOf(R.id.img_plan_two to "Lean Gold", R.id.img_plan_three to "Lean Platinum",
                R.id.img_plan_four to "Lean Monthly", R.id.img_plan_one to "Lean Silver")) {
            screen.findViewById<View>(plan).performClick()
            assertEquals(name, text(screen, R.id.txt_plan_name))
        }

        screen.findViewById<View>(R.id.txt_plan_feature).performClick()
        val silver = features()
        // Silver lists 11 features, with video capture marked yes and the other two marked no.
        assertEquals(11, silver.size)
        assertEquals(R.drawable.ic_yes_30dp, silver["Video capture"])
        assertEquals(R.drawable.ic_no_30dp, silver["Extended video capture"])
        assertEquals(R.drawable.ic_no_30dp, silver[context.getString(R.string.unsafe_observation)])
        ShadowDialog.getLatestDialog().dismiss()

        // Buying goes through the billing stand-in, which ends every flow unpaid.
        screen.findViewById<View>(R.id.txt_plan_select).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.txt_close).performClick()
        // sku_type becomes "inapp" once the billing flow for Silver starts.
        waitFor("billing flow of Silver") { SPUser.getString(context, "sku_type") == "inapp" }
        // Running pending main-thread work lets the purchase result land before the checks.
        org.robolectric.shadows.ShadowLooper.idleMainLooper()
        assertEquals("", SPUser.getString(context, "purchased_product"))
        assertEquals("Free", text(screen, R.id.txt_current_plan))
    }

    @Test
    fun expiredPlanScreenSubscribeProjectsLogout() {
        val user = signedInUser()
        // A stored token lets the test see logout clear it.
        post("updateFcmToken", "user_id" to "$user", "fcm_token" to "tok-1")
        // What the plan check leaves behind when the plan has run out.
        SPUser.setBooleanValue(context, "subscription_exp", true)
        SPUser.setString(context, "plan_end_date", "2026-12-01 10:00:00")
        val screen = Robolectric.buildActivity(SubscriptionConfirmationActivity::class.java,
                android.content.Intent(context, SubscriptionConfirmationActivity::class.java).putExtra("data", 1)).setup().get()
        // The stored end date is shown as day, month, two-digit year and a 12-hour time.
        assertEquals("01 Dec 26, 10:00 AM", text(screen, R.id.txt_expire_date))

        screen.findViewById<View>(R.id.btn_subscribe).performClick()
        assertEquals(SubscriptionActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)
        // The projects entry shows because the screen was started with data 1.
        assertEquals(View.VISIBLE, screen.findViewById<View>(R.id.layout_project).visibility)
        screen.findViewById<View>(R.id.layout_project).performClick()
        assertEquals(ProjectsActivity::class.java.name, shadowOf(screen).nextStartedActivity.component!!.className)

        screen.findViewById<View>(R.id.layout_logout).performClick()
        waitFor("logged out") { screen.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextActivity(screen))
        // After logout the stored user id reads 0, and the server token is cleared.
        assertEquals(0L, SPUser.getLong(context, "user_id"))
        assertEquals("", token(user))
    }

    @Test
    fun sideMenuLogout() {
        val user = signedInUser()
        post("updateFcmToken", "user_id" to "$user", "fcm_token" to "tok-2")
        val screen = Robolectric.buildActivity(ProjectsActivity::class.java).setup().get()
        screen.findViewById<View>(R.id.ll_logout).performClick()
        ShadowDialog.getLatestDialog().findViewById<View>(R.id.tv_save_activity_dialog_cancel).performClick()
        waitFor("logged out") { screen.isFinishing }
        assertEquals(LoginActivity::class.java.name, nextActivity(screen))
        // The stored email is emptied by logout.
        assertTrue(SPUser.getString(context, "email")!!.isEmpty())
        assertEquals("", token(user))
    }
}
