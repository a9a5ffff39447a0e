/*
 * Builds a left-side SlidingMenu around the host activity, fills its header from stored
 * preferences, and wires every sidebar entry to a target. A caller constructs MenuSlider with its
 * activity and calls slidemenu() once, keeping the returned menu. That method attaches the menu
 * and sets its layout first, then looks up every sidebar view through the activity and sets click
 * listeners. Most entries start another activity and finish the host, three are gated on stored
 * flags, and three toggle collapsible groups through showOrHideOptions. The base field is the only
 * state kept between calls, and it is assigned inside slidemenu().
 */
package com.torlanor.app.slidemenu

import android.content.Intent
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.torlanor.app.FeedbackInterface
import com.torlanor.app.R
import com.torlanor.app.activities.CompareActivity
import com.torlanor.app.activities.ErgonomicActivity
import com.torlanor.app.activities.ExtensionActivity
import com.torlanor.app.activities.FileListLeanActivity
import com.torlanor.app.activities.FileListSustainActivity
import com.torlanor.app.activities.FileTypeActivity
import com.torlanor.app.activities.FiveSObservationActivity
import com.torlanor.app.activities.FiveSSustainActivity
import com.torlanor.app.activities.GlossaryActivity
import com.torlanor.app.activities.NonValueAddedActivity
import com.torlanor.app.activities.NotificationsActivity
import com.torlanor.app.activities.OperationalValueAddedActivity
import com.torlanor.app.activities.ProfileActivity
import com.torlanor.app.activities.ProjectsActivity
import com.torlanor.app.activities.SelectFileTypeActivity
import com.torlanor.app.activities.SelectServiceActivity
import com.torlanor.app.activities.SubscriptionActivity
import com.torlanor.app.activities.UnsafeObservationActivity
import com.torlanor.app.activities.UserSectionActivity
import com.torlanor.app.activities.ValueAddedActivity
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Logout

/**
 * Builds the left sliding sidebar for the given activity when slidemenu() is called and wires
 * every sidebar entry to its screen or dialog.
 */
class MenuSlider(private val mActivity: AppCompatActivity) {

    /**
     * Assigned only inside slidemenu(); as a lateinit property, reading it before that call throws
     * UninitializedPropertyAccessException.
     */
    private lateinit var base: AppBase


    /**
     * Toggles a collapsible group by its current state: a VISIBLE group becomes GONE with a down
     * arrow, and an INVISIBLE or GONE group becomes VISIBLE with an up arrow. Both ids must be
     * present in the activity's view hierarchy when a click arrives.
     */
    private fun showOrHideOptions(viewId: Int, imageId: Int) {
        val layout = mActivity.findViewById<LinearLayout>(viewId)
        val imageView = mActivity.findViewById<ImageView>(imageId)
        if (layout.visibility == View.VISIBLE) {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_down_30dp)
            layout.visibility = View.GONE
        } else {
            imageView.setImageResource(R.drawable.ic_keyboard_arrow_up_30dp)
            layout.visibility = View.VISIBLE
        }
    }

    /**
     * Must run after the activity has its content view, because the sidebar views are looked up
     * through the activity below. Calling it twice on the same activity would attach a second menu
     * and replace base.
     */
    fun slidemenu(): SlidingMenu {
        val menu = SlidingMenu(mActivity)
        menu.mode = SlidingMenu.LEFT
        menu.touchModeAbove = SlidingMenu.TOUCHMODE_FULLSCREEN

        menu.setBehindOffset(50)

        menu.shadowWidthRes = R.dimen.shadow_width
        menu.setBehindOffsetRes(R.dimen.slidingmenu_offset)
        menu.setFadeDegree(0.35f)

        // Attaching and setting the sidebar layout come before any findViewById call for sidebar
        // ids such as txt_service_name, since those lookups go through the activity.
        menu.attachToActivity(mActivity, SlidingMenu.SLIDING_CONTENT)

        menu.setMenu(R.layout.sidebar_new)

        base = AppBase(mActivity, menu)


        val txtServiceName = mActivity.findViewById<TextView>(R.id.txt_service_name)
        // The header shows the stored service name from SPUser, while the observation name and
        // place below come from SPData.
        txtServiceName.text = SPUser.getString(mActivity, "service_type_name")

        val tvObvName = mActivity.findViewById<TextView>(R.id.tv_obv_name)
        tvObvName.text = SPData.getString(mActivity, "observation_name")
        val tvObvLocation = mActivity.findViewById<TextView>(R.id.tv_obv_location)
        tvObvLocation.text = SPData.getString(mActivity, "observation_place")
        // Selecting the TextViews lets a marquee ellipsize set in the layout scroll long names,
        // because a TextView runs its marquee only while selected or focused.
        tvObvName.isSelected = true
        tvObvLocation.isSelected = true
        mActivity.findViewById<View>(R.id.img_logo).setOnClickListener {
            // FLAG_ACTIVITY_CLEAR_TOP removes activities above an existing FileTypeActivity in the
            // task, and finishing the host also removes the screen the click came from.
            val intent = Intent(mActivity, FileTypeActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            mActivity.startActivity(intent)
            mActivity.finish()

        }

        mActivity.findViewById<View>(R.id.ll_new_file).setOnClickListener {
            // Clearing view_file before leaving means the next sidebar built without another
            // change to that flag does not hide the service group because of it.
            SPUser.setBooleanValue(mActivity, "view_file", false)
            val intent = Intent(mActivity, SelectServiceActivity::class.java)
            intent.addFlags(
                Intent.FLAG_ACTIVITY_CLEAR_TOP
            )
            mActivity.startActivity(intent)
            mActivity.finish()
        }
        val layoutManSerivce = mActivity.findViewById<LinearLayout>(R.id.layout_man_service)
        layoutManSerivce.setOnClickListener {
            showOrHideOptions(R.id.layout_man_service_option, R.id.img_man_service)
        }
        // Hide the service options while viewing a file or when no observation is set
        if (SPUser.getBooleanValue(mActivity, "view_file") || SPData.getString(mActivity, "observation_name")!!.isEmpty()) {
            // Both the group header and its option list are hidden, so the group cannot be opened.
            // The condition requires observation_name to be stored, because the !! throws on a
            // null value. For example, with view_file false and observation_name empty, the group
            // is hidden.
            layoutManSerivce.visibility = View.GONE
            mActivity.findViewById<View>(R.id.layout_man_service_option).visibility = View.GONE
        }

        // Plain entries start their target and then finish the host, so moving between sidebar
        // screens replaces the current screen rather than stacking screens on the back stack.
        mActivity.findViewById<View>(R.id.ll_value_added_activity).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, ValueAddedActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_non_value_added_activity).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, NonValueAddedActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_operational_value_added_activity).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, OperationalValueAddedActivity::class.java))
            mActivity.finish()
        }

        mActivity.findViewById<View>(R.id.ll_ergonomic_activity).setOnClickListener {
            // The flag is read on each click, not when the sidebar is built, so a change to
            // ergonomic_enabled applies without rebuilding the menu. For example, with the flag
            // false the subscription dialog opens with the ergonomic title and an empty second
            // argument, and the host stays open.
            if (SPUser.getBooleanValue(mActivity, "ergonomic_enabled")) {
                mActivity.startActivity(Intent(mActivity, ErgonomicActivity::class.java))
                mActivity.finish()
            } else {
                AddActivityDialog.dialogSubscriptionAlert(mActivity, mActivity.getString(R.string.ergonomic_s), "")
            }
        }
        mActivity.findViewById<View>(R.id.ll_unsafe_observation_activity).setOnClickListener {
            // Same gate as the ergonomic entry, keyed on unsafe_enabled.
            if (SPUser.getBooleanValue(mActivity, "unsafe_enabled")) {

                mActivity.startActivity(Intent(mActivity, UnsafeObservationActivity::class.java))
                mActivity.finish()
            } else {
                AddActivityDialog.dialogSubscriptionAlert(mActivity, mActivity.getString(R.string.unsafe_observation), "")
            }
        }
        mActivity.findViewById<View>(R.id.ll_five_s_scalability).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, FiveSSustainActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_five_s_job).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, FiveSObservationActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_compare).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, CompareActivity::class.java))
            mActivity.finish()
        }
        // This entry and ll_five_s_scalability both open FiveSSustainActivity.
        mActivity.findViewById<View>(R.id.layout_5s_sustain).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, FiveSSustainActivity::class.java))
            mActivity.finish()
        }

        // Unlike the entries around it, this one opens nothing and only expands or collapses the
        // file-list group.
        mActivity.findViewById<View>(R.id.ll_doc_list).setOnClickListener {
            showOrHideOptions(R.id.layout_menu_file_list, R.id.img_file_list)
        }
        mActivity.findViewById<View>(R.id.ll_file_list_lean).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, FileListLeanActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_file_list_sustain).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, FileListSustainActivity::class.java))
            mActivity.finish()
        }
        // The shared-documents entry leads to ProjectsActivity.
        mActivity.findViewById<LinearLayout>(R.id.ll_shared_documents).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, ProjectsActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_access_saved).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, SelectFileTypeActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_user_section).setOnClickListener {
            // Gated on user_section_enabled at click time, falling back to the subscription dialog
            // titled with the user_section string.
            if (SPUser.getBooleanValue(mActivity, "user_section_enabled")) {
                mActivity.startActivity(Intent(mActivity, UserSectionActivity::class.java))
                mActivity.finish()
            } else {
                AddActivityDialog.dialogSubscriptionAlert(mActivity, mActivity.getString(R.string.user_section), "")

            }
        }
        mActivity.findViewById<View>(R.id.ll_ext_device).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, ExtensionActivity::class.java))
            mActivity.finish()
        }

        // Expands or collapses the group holding the profile, subscription, rate, glossary, terms,
        // notifications and logout rows.
        mActivity.findViewById<View>(R.id.layout_more).setOnClickListener {
            showOrHideOptions(R.id.layout_more_option, R.id.img_more)
        }
        mActivity.findViewById<View>(R.id.ll_profile).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, ProfileActivity::class.java))
            mActivity.finish()
        }

        mActivity.findViewById<View>(R.id.ll_subscription).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, SubscriptionActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_rate_comment).setOnClickListener {
            // Passes false and gives empty callbacks, so skipping or submitting feedback here
            // triggers nothing further and the host activity stays open.
            AddActivityDialog.dialogRateAndComment(mActivity, false, object : FeedbackInterface {
                override fun skip() {

                }

                override fun submit() {

                }
            })

        }
        mActivity.findViewById<View>(R.id.ll_glossary).setOnClickListener {
            // Glossary and terms both open GlossaryActivity and differ only in the localized
            // "type" extra. This entry keeps the host open, while the terms entry finishes it.
            mActivity.startActivity(
                Intent(
                    mActivity,
                    GlossaryActivity::class.java
                ).putExtra("type", mActivity.getString(R.string.glossary))
            )
        }
        mActivity.findViewById<View>(R.id.ll_terms).setOnClickListener {
            mActivity.startActivity(
                Intent(mActivity, GlossaryActivity::class.java).putExtra(
                    "type",
                    mActivity.getString(R.string.terms)
                )
            )
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_notifications).setOnClickListener {
            mActivity.startActivity(Intent(mActivity, NotificationsActivity::class.java))
            mActivity.finish()
        }
        mActivity.findViewById<View>(R.id.ll_logout).setOnClickListener {
            // Passes true, and both callbacks run Logout.progressLogout, so logout proceeds
            // whether the user skips or submits feedback.
            AddActivityDialog.dialogRateAndComment(mActivity, true, object : FeedbackInterface {
                override fun skip() {
                    Logout(mActivity).progressLogout()
                }

                override fun submit() {
                    Logout(mActivity).progressLogout()
                }
            })

        }


        // The caller keeps this menu to open or close the sidebar, for example from a toolbar
        // button.
        return menu
    }


}
