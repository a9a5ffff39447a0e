/*
 * Fetches the list of unsafe-observation items from the server, marks the ones answered before
 * from a JSON copy kept in SPData, and shows them in a RecyclerView. onCreate sets the activity
 * reference first, then builds the toolbar, views and click listeners, and finally calls loadData.
 * The request callback merges stored answers into alValue by id and builds the adapter and the
 * layout manager. onNext and saveActivity write alValue back under the same key before leaving. A
 * footer with the next, previous and save controls appears once the end of the list has been seen.
 */
package com.torlanor.app.activities

import android.app.ProgressDialog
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
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.Common
import com.torlanor.app.util.Urls

import org.json.JSONObject

/**
 * Screen that lets the user mark unsafe observations and then save them or move on to the 5S
 * observation screen.
 */
class UnsafeObservationActivity : BaseActivity() {

    var rvValue: RecyclerView? = null

    /**
     * Items shown in the list. Null until the request returns, and an empty list if it fails.
     */
    var alValue: ArrayList<ActivityData>? = null

    /**
     * Points at this instance once onCreate runs. Listeners and callbacks use it as their context.
     */
    var activity: UnsafeObservationActivity? = null

    private var slidingMenu: SlidingMenu? = null

    private var footer: LinearLayout? = null
    private var ivPrev: ImageView? = null
    private var ivNext: ImageView? = null
    private var btnSave: Button? = null

    var adapter: ActivityAdapter? = null

    /**
     * Latch so the footer check runs only once each time the list end comes into view. It resets
     * when the end scrolls out of view.
     */
    private var lastItemVisible: Boolean = false

    /**
     * Assigned only after a successful load. The scroll listener reads it with !!.
     */
    var lManager: LinearLayoutManager? = null

    private var progress: ProgressDialog? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsafe_observation)

        // Must come before setToolBar, because MenuSlider and the help dialog use activity!!.
        activity = this

        setToolBar()
        initComponents()
        initListener()
        loadData()
    }

    private fun setToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)

        val toolbar_title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)

        toolbar_title.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val iv_left = toolbar.findViewById<ImageView>(R.id.iv_left)
        // The left toolbar icon opens and closes the slide menu built for this activity.
        slidingMenu = MenuSlider(activity!!).slidemenu()
        iv_left.setOnClickListener { v -> slidingMenu!!.toggle() }

        val tv_help = toolbar.findViewById<TextView>(R.id.tv_help)
        tv_help.setVisibility(View.VISIBLE)
        tv_help.setOnClickListener { v ->
            AddActivityDialog.dialogHelp(
                activity!!,
                "unsafe_observation"
            )
        }

        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    private fun initComponents() {
        rvValue = findViewById<RecyclerView>(R.id.rv_unsafe_obervation)
        footer = findViewById<LinearLayout>(R.id.layout_footer)
        ivNext = findViewById<ImageView>(R.id.iv_footer_next)
        ivPrev = findViewById<ImageView>(R.id.iv_footer_prev)
        btnSave = findViewById<Button>(R.id.btn_footer_save_activity)

        progress = Common.getProgress(activity)

        // Reacts only to downward scrolls. The end is reached when the visible count plus the
        // first visible position equals the total. For example, 6 visible rows starting at
        // position 14 out of 20 items gives 20, so the footer is shown. Nothing here hides it
        // again.
        rvValue!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)

                if (dy > 0) {
                    val visibleItemCount = lManager!!.childCount
                    val totalItemCount = lManager!!.itemCount
                    val firstVisibleItem = lManager!!.findFirstVisibleItemPosition()
                    if (visibleItemCount + firstVisibleItem == totalItemCount) {
                        if (!lastItemVisible) {
                            lastItemVisible = true
                            if (footer!!.visibility == View.GONE) {
                                footer!!.setVisibility(View.VISIBLE)
                            }
                        }
                    } else {
                        // Scrolling away from the end re-arms the latch, so a later arrival at the
                        // end runs the check again.
                        lastItemVisible = false
                    }
                }
            }
        })
    }

    private fun initListener() {
        ivNext!!.setOnClickListener { onNext() }
        ivPrev!!.setOnClickListener { onBackPressed() }
        btnSave!!.setOnClickListener { saveActivity() }
    }

    /**
     * Moves on to FiveSObservationActivity after saving the current selections.
     */
    private fun onNext() {

        // Selections are stored before moving on, so the next loadData can restore the answered
        // items. A list not (yet) loaded keeps the stored answers.
        if (!alValue.isNullOrEmpty()) SPData.setString(activity!!, "unsafe_observation_activity_json", Gson().toJson(alValue))

        val intent = Intent(activity, FiveSObservationActivity::class.java)
        startActivity(intent)
    }

    /**
     * Stores the selections the same way onNext does, then hands the unsafe-observation type and
     * title strings to addNewActivity.
     */
    private fun saveActivity() {

        if (!alValue.isNullOrEmpty()) SPData.setString(activity!!, "unsafe_observation_activity_json", Gson().toJson(alValue))

        addNewActivity(
            getString(R.string.type_unsafe_observation),
            getString(R.string.title_unsafe_observation)
        )
    }

    /**
     * Requests this user's lean-activity list for the unsafe-observation type. Service type and
     * user id are read from SPUser.
     */
    override fun loadData() {

        val params = HashMap<String, String?>()
        params["activity_type"] = getString(R.string.type_unsafe_observation)
        params["service_type"] = SPUser.getString(activity!!, "service_type")!!
        // The stored Long is sent as a decimal string. Appending "" adds nothing.
        params["user_id"] = SPUser.getLong(activity!!, "user_id").toString() + ""

        val netData = NetData(this, supportFragmentManager)
        netData.request(Urls.GET_LEAN_ACTIVITY_LIST, params, object : NetData.Callback {
            override fun onResult(data: JSONObject?, success: Boolean, message: String?) {
                if (success) {
                    try {
                        // Builds the items from the response, using "unsafe_obver_name" as the
                        // field for item names.
                        alValue = getActivityDataFromServer(data!!, "unsafe_obver_name")

                        val json = SPData.getString(activity!!, "unsafe_observation_activity_json")

                        // An empty stored string means nothing was saved yet. In that case every
                        // item starts with answer 1, so all are checked.
                        if (json!!.length > 0) {

                            try {
                                // Convert JSON String to ArrayList<ActivityData> Object...
                                val type = object : TypeToken<List<ActivityData?>?>() {

                                }.type

                                // Reads the stored JSON again with the same key and decodes it
                                // through the TypeToken above.
                                val answers = Gson().fromJson<ArrayList<ActivityData>>(
                                    SPData.getString(activity!!, "unsafe_observation_activity_json"),
                                    type
                                )

                                // Get all Answered Data from Above Object to match with Current Value...
                                val answeredIds = ArrayList<String?>()
                                // Only ids whose stored answer is 1 are kept.
                                for (value in answers) {
                                    if (value.answer == 1) {
                                        answeredIds.add(value.id)
                                    }
                                }

                                // This pass only sets answers to 1 and never clears them. Suppose
                                // A=1 and B=0 were stored and the server returns A, B and C. Then
                                // A becomes 1, while B and C keep the value they came with.
                                for (value in alValue!!) {
                                    if (answeredIds.contains(value.id)) {
                                        value.answer = 1
                                    }
                                }

                            } catch (e: Exception) {
                                // If the stored JSON cannot be read, items keep their server
                                // values and the adapter is still built.
                                e.printStackTrace()
                            }

                        } else {
                            for (value in alValue!!) {
                                value.answer = 1
                            }
                        }

                        adapter = ActivityAdapter(activity!!, alValue!!, getString(R.string.type_unsafe_observation), getString(R.string.title_unsafe_observation), object : ActivityAdapter.Callback {
                            override fun activityLog(item: ActivityData) {
                                // The current user is recorded as owner_id before the log screen
                                // opens.
                                SPUser.setString(
                                    this@UnsafeObservationActivity,
                                    "owner_id",
                                    SPUser.getLong(activity!!, "user_id").toString() + ""
                                )

                                val intent = Intent(
                                    this@UnsafeObservationActivity,
                                    ActivityLogActivity::class.java
                                )
                                intent.putExtra("type", "activity")
                                intent.putExtra("activity", getString(R.string.unsafe_observation))
                                intent.putExtra("ITEM", item)
                                startActivity(intent)
                                // Passing zero for both resources turns off the transition
                                // animation.
                                overridePendingTransition(0, 0)
                            }
                        })
                        rvValue!!.setAdapter(adapter)
                        // From this point the scroll listener can safely read lManager.
                        lManager = LinearLayoutManager(activity)
                        rvValue!!.setLayoutManager(lManager)

                        // The visible-count check covers lists short enough to fit on screen,
                        // where no scroll would ever reach the end. The listener stays registered
                        // and runs on every layout pass.
                        rvValue!!.getViewTreeObserver().addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                            override fun onGlobalLayout() {
                                if (adapter!!.visibleItemCount == (alValue!!.size)) {
                                    if (footer!!.visibility == View.GONE) {
                                        footer!!.setVisibility(View.VISIBLE)
                                    }
                                }
                            }
                        })

                    } catch (e: Exception) {
                        // A failure here leaves the list without an adapter, although alValue may
                        // already hold the parsed items.
                        e.printStackTrace()
                    }
                } else {
                    // On failure an empty list is kept, and onNext and saveActivity leave the
                    // stored answers as they were.
                    alValue = ArrayList<ActivityData>()
                }
            }
        })
    }
}
