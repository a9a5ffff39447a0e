/*
 * Shows the list of 5S observation activities, lets the user pick some, and sends the whole
 * observation to the server. loadData fetches the list from the server, restores earlier picks
 * from the stored five_s_observation_activity_json, and binds the list to a RecyclerView through
 * ActivityAdapter. The footer appears once the list end is reached or the whole list fits. The
 * next arrow stores the list and then moves on to the ergonomic screen, the user-section screen or
 * createDocument. createDocument submits all six stored category lists through
 * savePhysicalActivity when at least one checked item is picked. This screen writes only the 5S
 * key, but it reads and clears all six keys.
 */
package com.torlanor.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.view.ViewTreeObserver
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.ActivityAdapter
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.pojo.UserSectionPojo
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Urls

import java.text.SimpleDateFormat
import java.util.Calendar

import org.json.JSONObject

/**
 * Screen for the 5S step, set up in onCreate, with a back path that depends on the unsafe_enabled
 * user flag.
 */
class FiveSObservationActivity : BaseActivity() {
    /**
     * Holds this screen for use as the Context inside listeners and network callbacks; onCreate
     * assigns it before anything else runs.
     */
    private lateinit var activity: FiveSObservationActivity

    /**
     * Stays null until loadData succeeds and becomes an empty list if the request fails; it is the
     * same list the adapter shows and edits.
     */
    private var alValue: ArrayList<ActivityData>? = null
    private lateinit var rvValue: RecyclerView
    private lateinit var lManager: LinearLayoutManager
    private lateinit var footer: LinearLayout
    private lateinit var ivNext: ImageView
    private lateinit var ivPrev: ImageView
    private lateinit var btnSave: Button
    private lateinit var adapter: ActivityAdapter
    /**
     * Remembers whether the last downward scroll reached the list end, so the footer check runs
     * once per arrival at the end.
     */
    private var lastItemVisible = false
    private lateinit var slidingMenu: SlidingMenu

    /**
     * Checks the stored category lists in a fixed order: value-added, non-value-added,
     * operational, unsafe, then 5S; the ergonomic list is not checked. The first item found with
     * answer 1 starts savePhysicalActivity and returns. For example, if every value-added answer
     * is 0 and one non-value-added answer is 1, the rest go unchecked. If no item is picked, a
     * dialog is shown instead.
     */
    private fun createDocument() {
        val gson = Gson()

        // The !! throws if the stored value is null; a stored empty string skips this category.
        if (SPData.getString(
                activity,
                "value_added_activity_json"
            )!!.isNotEmpty()) {
            // Gson turns the List TypeToken into an ArrayList, which matches the declared type.
            val activityData = gson.fromJson<ArrayList<ActivityData>>(
                SPData.getString(
                    activity,
                    "value_added_activity_json"
                ),
                object : TypeToken<List<ActivityData>>() {}.type
            )
            if (activityData.size > 0) {
                for (data in activityData) {
                    // An answer of 1 marks a picked item, and one picked item in any category is
                    // enough to submit.
                    if (data.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }

        if (SPData.getString(
                activity,
                "non_value_added_activity_json"
            )!!.isNotEmpty()) {
            val nonValueAddedActivityData =
                gson.fromJson<ArrayList<ActivityData>>(
                    SPData.getString(
                        activity, "non_value_added_activity_json"
                    ), object : TypeToken<List<ActivityData>>() {}.type
                )
            if (nonValueAddedActivityData.size > 0) {

                for (data in nonValueAddedActivityData) {
                    if (data.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }

        if (SPData.getString(
                activity,
                "operational_added_activity_json"
            )!!.isNotEmpty()) {
            val operationalAddedActivityData =
                gson.fromJson<ArrayList<ActivityData>>(
                    SPData.getString(
                        activity, "operational_added_activity_json"
                    ), object : TypeToken<List<ActivityData>>() {}.type
                )
            if (operationalAddedActivityData.size > 0) {

                for (data in operationalAddedActivityData) {
                    if (data.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }

        if (SPData.getString(
                activity,
                "unsafe_observation_activity_json"
            )!!.isNotEmpty()) {
            val unsafeObservationAddedActivityData =
                gson.fromJson<ArrayList<ActivityData>>(
                    SPData.getString(
                        activity, "unsafe_observation_activity_json"
                    ), object : TypeToken<List<ActivityData>>() {}.type
                )
            if (unsafeObservationAddedActivityData.size > 0) {
                // The unsafe list counts only when the user has unsafe_enabled set.
                val isUnsafeEnabled =
                    SPUser.getBooleanValue(activity, "unsafe_enabled")

                if(isUnsafeEnabled){

                    for (data in unsafeObservationAddedActivityData) {

                        if (data.answer == 1) {
                            savePhysicalActivity()
                            return
                        }
                    }

                }else{
                    // When unsafe observations are off, every answer is reset to 0 so that
                    // leftover picks neither trigger submission nor get sent as picked.
                    for (data in unsafeObservationAddedActivityData) {
                        data.answer = 0
                    }
                    val json = gson.toJson(unsafeObservationAddedActivityData)
                    // The zeroed list is written back, so savePhysicalActivity sends the cleared
                    // answers.
                    SPData.setString(activity, "unsafe_observation_activity_json", json)
                }

            }
        }


        // This is the list this screen writes in onNext and saveActivity.
        if (SPData.getString(
                activity,
                "five_s_observation_activity_json"
            )!!.isNotEmpty()) {
            val FiveSObservationData =
                gson.fromJson<ArrayList<ActivityData>>(
                    SPData.getString(
                        activity, "five_s_observation_activity_json"
                    ), object : TypeToken<List<ActivityData>>() {}.type
                )
            if (FiveSObservationData.size > 0) {

                for (data in FiveSObservationData) {
                    if (data.answer == 1) {
                        savePhysicalActivity()
                        return
                    }
                }
            }
        }

        // Reached only when no checked category has an item with answer 1.
        AddActivityDialog.dialogMessage(activity, getString(R.string.no_activity_selected))
    }

    /**
     * Assigned only inside the getUserSection callback; nothing else reads it.
     */
    private lateinit var alSection : ArrayList<UserSectionPojo>
    /**
     * Sends service_type and user_id to GET_USER_SECTION. A non-empty result is passed as JSON in
     * the "data" extra to UserSectionQuestionActivity, and this screen stays open. An empty result
     * goes to createDocument. A failed request sets an empty list and also calls createDocument.
     */
    private fun getUserSection() {
        val map: HashMap<String, String> = HashMap()
        map["service_type"] = SPUser.getString(activity, "service_type")!!
        map["user_id"] = SPUser.getLong(activity, "user_id").toString() + ""
        NetData(this, supportFragmentManager).request(Urls.GET_USER_SECTION, map, object : NetData.Callback {
            override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                if (success) {
                    try {
                        val gson = Gson()
                        // A missing "response" array makes the !! below throw; the catch only
                        // prints it, so the user sees nothing happen.
                        val jsonArray = response!!.optJSONArray("response")

                        alSection = gson.fromJson<ArrayList<UserSectionPojo>>(
                            jsonArray!!.toString(),
                            object : TypeToken<List<UserSectionPojo>>() {}.type
                        )
                        if (alSection.size > 0){
                            val json = gson.toJson(alSection)
                            val intent = Intent(
                                activity,
                                UserSectionQuestionActivity::class.java
                            )
                            intent.putExtra("data",json)
                            activity.startActivity(intent)

                        }else {
                            createDocument()
                        }


                    } catch (e: java.lang.Exception) {
                        e.printStackTrace()
                    }
                } else {
                    alSection = ArrayList<UserSectionPojo>()
                    createDocument()
                }
            }
        })

    }

    /**
     * Must run before loadData, because the load callback uses rvValue and footer.
     */
    private fun initComponents() {
        rvValue = findViewById(R.id.rv_obervation)
        footer = findViewById(R.id.layout_footer)
        ivNext = findViewById(R.id.iv_footer_next)
        ivPrev = findViewById(R.id.iv_footer_prev)
        btnSave = findViewById(R.id.btn_footer_save_activity)

        // The listener reads lManager, which loadData assigns; scrolling can only happen after
        // that, once the adapter is attached.
        rvValue.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are checked, so scrolling back up leaves the flag as it
                // is.
                if (dy > 0) {
                    val visibleItemCount: Int = lManager.childCount
                    val totalItemCount: Int = lManager.itemCount
                    val pastVisibleItems: Int = lManager.findFirstVisibleItemPosition()
                    // The end counts as reached when the attached children plus the first visible
                    // position equal the item count. For example, with 20 items, first position 14
                    // and 6 children, 14 + 6 = 20.
                    if (visibleItemCount + pastVisibleItems == totalItemCount) {
                        // show the footer once the end of the list is reached
                        if (!lastItemVisible) {
                            lastItemVisible = true
                            if (footer.visibility == View.GONE) {
                                footer.visibility = View.VISIBLE
                            }
                        }
                    } else {
                        lastItemVisible = false
                    }
                }
            }
        })
    }

    /**
     * Next saves and moves forward, previous runs the same custom back logic as the system back,
     * and save hands the list to addNewActivity.
     */
    private fun initListener() {
        ivNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onNext()
            }

        })
        ivPrev.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                onBackPressed()
            }

        })
        btnSave.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                saveActivity()
            }

        })
    }

    /**
     * The list is stored only when it is non-empty, so an empty list after a failed load leaves
     * earlier stored answers in place. Routing then tries the ergonomic screen first, then the
     * user-section check, and only then createDocument.
     */
    private fun onNext() {
        val json = Gson().toJson(alValue)

        if (!alValue.isNullOrEmpty()) SPData.setString(activity, "five_s_observation_activity_json", json)

        if(SPUser.getBooleanValue(activity,"ergonomic_enabled"))
            startActivity(Intent(activity, ErgonomicActivity::class.java))
        else{
            if(SPUser.getBooleanValue(activity,"user_section_enabled")){
                getUserSection()
            }else {
                createDocument()
            }
        }
    }

    /**
     * Stores the list under the same rule as onNext, then calls addNewActivity with the 5S type
     * and title strings.
     */
    private fun saveActivity() {
        val json = Gson().toJson(alValue)

        if (!alValue.isNullOrEmpty()) SPData.setString(activity, "five_s_observation_activity_json", json)

        addNewActivity(
            getString(R.string.type_5s_observation),
            getString(R.string.title_5s_observation)
        )
    }

    /**
     * Builds the request from the stored observation data. The date uses dd-MM-yyyy in the default
     * locale, so day 5 of month 3 gives "05-03-" followed by the four-digit year. cycle_time is
     * always "0". Every stored key is read with !!, so a null value for any of them throws before
     * the request is sent.
     */
    private fun savePhysicalActivity() {
        val calendar = Calendar.getInstance()
        val dateObject = calendar.time

        val dateFormat = SimpleDateFormat("dd-MM-yyyy")
        val date = dateFormat.format(dateObject)

        val map: HashMap<String, String> = HashMap()
        map["session_id"] = SPUser.getLong(activity, "user_id").toString() + ""
        map["observation_name"] = SPData.getString(activity, "observation_name")!!
        map["observation_location"] = SPData.getString(activity, "observation_place")!!
        map["service_type"] = SPUser.getString(activity, "service_type")!!
        map["cycle_time"] = "0"
        map["datetime"] = date
        map["value_added_activity"] = SPData.getString(activity, "value_added_activity_json")!!
        map["non_value_added_activity"] =
            SPData.getString(activity, "non_value_added_activity_json")!!
        map["operational_activity"] = SPData.getString(activity, "operational_added_activity_json")!!
        map["unsafeobervation_activity"] = SPData.getString(activity, "unsafe_observation_activity_json")!!
        map["5sobservations_activity"] = SPData.getString(activity, "five_s_observation_activity_json")!!
        map["ergonomic_activity"] = SPData.getString(activity, "ergonomic_activity_json")!!

        // Only on success are the six category keys cleared and the file list screen opened; on
        // failure everything stays stored, so the user can retry.
        NetData(this, supportFragmentManager).request(
            Urls.PHYSICAL_ACTIVITY,
            map,
            object : NetData.Callback {
                override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                    try {

                        if (success) {
                            SPData.removeValue(activity, "value_added_activity_json")
                            SPData.removeValue(activity, "non_value_added_activity_json")
                            SPData.removeValue(activity, "operational_added_activity_json")
                            SPData.removeValue(activity, "unsafe_observation_activity_json")
                            SPData.removeValue(activity, "five_s_observation_activity_json")
                            SPData.removeValue(activity, "ergonomic_activity_json")

                            finish()
                            startActivity(Intent(activity, FileListLeanActivity::class.java))
                        }
                    } catch (e: Exception) {
                        e.printStackTrace()
                    }
                }

            })
    }

    /**
     * Needs activity to be set first, since MenuSlider is built from it.
     */
    private fun setToolBar() {
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)

        val toolbarTitle = toolbar
            .findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(toolbar)
        toolbarTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)


        // left icon click event
        val leftIcon = toolbar.findViewById<ImageView>(R.id.iv_left)
        // The sliding menu is created once here and opened or closed by the left icon.
        slidingMenu = MenuSlider(activity).slidemenu()
        leftIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slidingMenu.toggle()
            }
        })


        val leftArrowIcon = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        leftArrowIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })

        val helpIcon = toolbar.findViewById<TextView>(R.id.tv_help)
        helpIcon.setVisibility(View.VISIBLE)
        helpIcon.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The help dialog is keyed by "fives_observation".
                AddActivityDialog.dialogHelp(activity, "fives_observation")
            }
        })

        supportActionBar!!.setDisplayShowTitleEnabled(false)

    }

    /**
     * Requests the 5S activity list for this user and service type, then builds items with
     * getActivityDataFromServer using the "5s_obver_name" field.
     */
    override fun loadData() {
        val map: HashMap<String, String> = HashMap()
        map["activity_type"] = getString(R.string.type_5s_observation)
        map["service_type"] = SPUser.getString(activity, "service_type")!!
        map["user_id"] = SPUser.getLong(activity, "user_id").toString() + ""
        NetData(this, supportFragmentManager).request(Urls.GET_LEAN_ACTIVITY_LIST, map,
            object : NetData.Callback {
                override fun onResult(response: JSONObject?, success: Boolean, message: String?) {
                    if (success) {
                        try {
                            alValue = getActivityDataFromServer(response!!, "5s_obver_name")

                            val gson = Gson()

                            // Restores picks by id: ids with answer 1 in the stored list set
                            // answer 1 on the matching fresh items. For example, if stored ids 3
                            // and 7 were picked and the server returns items 1 to 8, then 3 and 7
                            // become picked. Stored items the server no longer returns are
                            // dropped, and stored zeros never clear a server answer.
                            if (SPData.getString(activity, "five_s_observation_activity_json")!!.length > 0) {
                                // Has its own try, so stored JSON that cannot be read only skips
                                // the restore and the list is still shown.
                                try {
                                    val lSavedList = gson.fromJson(
                                        SPData.getString(activity,
                                            "five_s_observation_activity_json"
                                        ), object : TypeToken<List<ActivityData>>() {}.type
                                    ) as ArrayList<ActivityData>
                                    val lSavedId = ArrayList<String>()
                                    for (data in lSavedList) {
                                        if (data.answer == 1) {
                                            lSavedId.add(data.id)
                                        }
                                    }

                                    // restore previously saved selections
                                    for (data in alValue!!) {
                                        if (lSavedId.contains(data.id)) {
                                            data.answer = 1
                                        }
                                    }
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }

                            // Builds a new adapter on each load, so the screen always shows the
                            // newly fetched list.
                            adapter = ActivityAdapter(activity, alValue!!, getString(R.string.type_5s_observation), getString(R.string.title_5s_observation), object : ActivityAdapter.Callback {
                                // Opening an item's log first stores the user's own id as
                                // owner_id, then starts ActivityLogActivity with the item and no
                                // transition animation.
                                override fun activityLog(data: ActivityData) {

                                    SPUser.setString(activity,"owner_id",SPUser.getLong(activity, "user_id").toString() + "")

                                    val intent = Intent(activity, ActivityLogActivity::class.java)
                                    intent.putExtra("type", "activity")
                                    intent.putExtra("activity", getString(R.string.s_observation))
                                    intent.putExtra("ITEM", data)
                                    startActivity(intent)
                                    overridePendingTransition(0, 0)
                                }
                            })
                            rvValue.adapter = adapter
                            // Assigning lManager here is what lets the scroll listener from
                            // initComponents work.
                            lManager = LinearLayoutManager(activity)
                            rvValue.layoutManager = lManager

                            val vto: ViewTreeObserver = rvValue.viewTreeObserver
                            // The listener stays registered and runs on every layout pass. It
                            // shows the footer when the adapter's visibleItemCount equals the list
                            // size, which covers lists too short to scroll.
                            vto.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                override fun onGlobalLayout() {
                                    val itemsCountVisibleInScreen: Int = adapter.visibleItemCount
                                    if (itemsCountVisibleInScreen == alValue!!.size) {
                                        if (footer.visibility == View.GONE) {
                                            footer.visibility = View.VISIBLE
                                        }
                                    }
                                }
                            })
                        } catch (e: Exception) {
                            e.printStackTrace()
                        }
                    } else {
                        // On failure the list is emptied but no adapter is attached, so the
                        // RecyclerView stays empty and the stored answers are kept.
                        alValue = ArrayList()
                    }
                }
            })
    }

    /**
     * With unsafe observations on, back works as normal. Otherwise this screen finishes and
     * OperationalValueAddedActivity is started directly.
     */
    override fun onBackPressed() {
        val isUnsafeEnabled = SPUser.getBooleanValue(activity, "unsafe_enabled")
        if(isUnsafeEnabled)
            super.onBackPressed()
        else {
            finish()
            startActivity(Intent(activity,OperationalValueAddedActivity::class.java))
        }
    }

    /**
     * Order matters: activity is set before setToolBar needs it, and views are looked up before
     * loadData's callback uses them.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_observation)

        activity = this

        setToolBar()
        initComponents()
        initListener()
        loadData()

    }
}
