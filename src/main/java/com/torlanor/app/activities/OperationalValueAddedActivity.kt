/*
 * Shows the operational value-added activities fetched from the server, with earlier selections
 * stored on the device merged back in, and lets the user save or move to the next observation
 * screen. onCreate sets up the toolbar, views and listeners first and then calls loadData. Its
 * callback creates the layout manager and adapter, so both stay null until a successful response
 * arrives. onNext and saveActivity store the list as JSON under "operational_added_activity_json",
 * and the next load reads it back. The footer is shown when a downward scroll reaches the last
 * row, or when a layout pass finds every row visible.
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

class OperationalValueAddedActivity : BaseActivity() {

    private var activity: OperationalValueAddedActivity? = null
    private var btnSave: Button? = null
    private var slidingMenu: SlidingMenu? = null

    private var progress: ProgressDialog? = null

    private var rvValue: RecyclerView? = null
    private var footer: LinearLayout? = null
    private var ivNext: ImageView? = null
    private var ivPrev: ImageView? = null
    /**
     * Latch that stops the footer check from repeating while the last row stays on screen;
     * scrolling away from the end clears it.
     */
    private var lastItemVisible = false

    /**
     * Null until the first response; the failure branch sets it to an empty list, and the success
     * branch replaces it with the server's list.
     */
    private var alValue: ArrayList<ActivityData>? = null
    private var lManager: LinearLayoutManager? = null
    private var adapter: ActivityAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operational_value_added)
        activity = this

        setToolBar()

        initComponents()
        initListener()

        loadData()
    }

    private fun initComponents() {
        btnSave = findViewById(R.id.btn_footer_save_activity)
        rvValue = findViewById(R.id.rv_operationl_value_added)
        footer = findViewById(R.id.layout_footer)
        ivNext = findViewById(R.id.iv_footer_next)
        ivPrev = findViewById(R.id.iv_footer_prev)
        progress = Common.getProgress(activity)
        rvValue!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Only downward scrolls are checked. Scrolling needs rows, and rows exist only
                // after the callback has set lManager, so the non-null assertions hold here.
                if (dy > 0) { //check for scroll down
                    val visibleItemCount = lManager!!.getChildCount()
                    val totalItemCount = lManager!!.getItemCount()
                    val firstVisibleItemPosition = lManager!!.findFirstVisibleItemPosition()
                    // Example: 5 rows attached, the first at position 15, and 20 in total gives 5
                    // + 15 == 20, so the last row is at least partly on screen.
                    if (visibleItemCount + firstVisibleItemPosition == totalItemCount) {
                        if (!lastItemVisible) {
                            lastItemVisible = true
                            if (footer!!.visibility == View.GONE) {
                                footer!!.visibility = View.VISIBLE
                            }
                        }
                    } else {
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

    private fun onNext() {
        // Saved under the same key loadData reads back, so choices survive returning to this
        // screen. A list not (yet) loaded keeps the stored answers.
        if (!alValue.isNullOrEmpty()) SPData.setString(activity!!, "operational_added_activity_json", Gson().toJson(alValue))
        // With the unsafe flag set, this screen stays on the back stack under
        // UnsafeObservationActivity; otherwise it is finished before FiveSObservationActivity
        // opens.
        if(SPUser.getBooleanValue(activity!!, "unsafe_enabled")) {
            startActivity(Intent(activity, UnsafeObservationActivity::class.java))
        } else {
            finish()
            startActivity(Intent(activity, FiveSObservationActivity::class.java))
        }
    }

    override fun loadData() {
        val hashMap = HashMap<String, String>()
        // The request is scoped by activity type, the stored service type and the current user's
        // id as a decimal string.
        hashMap["activity_type"] = getString(R.string.type_operational_value_added)
        hashMap["service_type"] = SPUser.getString(activity!!, "service_type")!!
        hashMap["user_id"] = SPUser.getLong(activity!!, "user_id").toString() + ""
        NetData(this, supportFragmentManager).request(Urls.GET_LEAN_ACTIVITY_LIST, hashMap, ActivityListCallback())
    }

    inner private class ActivityListCallback : NetData.Callback {
        override fun onResult(result: JSONObject?, isSuccessful: Boolean, message: String?) {
            if (isSuccessful) {
                try {
                    // Fresh server data replaces any list already held, so the merge below always
                    // works on the newest items.
                    alValue = getActivityDataFromServer(result!!, "operational_activity")
                    //select tmp data if exists
                    if (SPData.getString(activity!!, "operational_added_activity_json")!!.length > 0) {
                        try {
                            val alTmp: ArrayList<ActivityData> = Gson().fromJson(SPData.getString(activity!!, "operational_added_activity_json"), ActivityDataListType().type)
                            // Only answers equal to 1 are carried over, matched by id. Example:
                            // stored A=1 and B=0 with a fresh list of A and C sets A to 1, leaves
                            // C as the server sent it, and drops B.
                            val alIdsTmp = ArrayList<String>()
                            for (data in alTmp) {
                                if (data.answer == 1) {
                                    alIdsTmp.add(data.id)
                                }
                            }
                            for (data in alValue!!) {
                                if (alIdsTmp.contains(data.id)) {
                                    data.answer = 1
                                }
                            }
                        } catch (e: Exception) {
                            // Unreadable stored JSON skips only the merge; the list is still bound
                            // below with the server's answers.
                            e.printStackTrace()
                        }
                    }
                    // The layout manager is created only here, which is why the scroll listener
                    // can use lManager only after data has arrived.
                    lManager = LinearLayoutManager(activity)
                    rvValue!!.layoutManager = lManager
                    adapter = ActivityAdapter(activity!!, alValue!!, getString(R.string.type_operational_value_added), getString(R.string.title_operational_value_added), ActivityLogCallback())
                    rvValue!!.adapter = adapter
                    // This listener is never removed, so it runs on every layout pass and can
                    // reveal the footer whenever all rows fit on screen.
                    rvValue!!.viewTreeObserver.addOnGlobalLayoutListener(FooterLayoutListener())
                } catch (e: Exception) {
                    e.printStackTrace()
                }

            } else {
                // After a failed request the list is empty, and onNext and saveActivity keep the
                // stored answers.
                alValue = ArrayList()
            }
        }
    }

    /**
     * A named TypeToken subclass keeps the generic list type at runtime so Gson can rebuild
     * ActivityData elements instead of plain maps.
     */
    class ActivityDataListType : TypeToken<List<ActivityData?>?>()

    inner private class ActivityLogCallback : ActivityAdapter.Callback {
        override fun activityLog(data: ActivityData) {
            // owner_id is set to the signed-in user's own id before the log screen opens.
            SPUser.setString(this@OperationalValueAddedActivity, "owner_id", SPUser.getLong(activity!!, "user_id").toString() + "")
            val intent = Intent(this@OperationalValueAddedActivity, ActivityLogActivity::class.java)
            intent.putExtra("type", "activity")
            intent.putExtra("activity", getString(R.string.operational_value_added) )
            intent.putExtra("ITEM", data)
            startActivity(intent)
            // Passing 0 for both animations opens the log screen without a transition.
            overridePendingTransition(0, 0)
        }
    }

    inner private class FooterLayoutListener : ViewTreeObserver.OnGlobalLayoutListener {
        override fun onGlobalLayout() {
            val visibleItemCount = adapter!!.visibleItemCount
            // Covers the case the scroll listener cannot: a list short enough never to scroll.
            // When the adapter's visibleItemCount equals the row count, the footer is shown.
            if (visibleItemCount == alValue!!.size) {
                if (footer!!.visibility == View.GONE) {
                    footer!!.visibility = View.VISIBLE
                }
            }
        }
    }

    private fun saveActivity() {
        // The same guarded save as onNext runs first, so answers chosen before adding a new
        // activity are kept.
        if (!alValue.isNullOrEmpty()) SPData.setString(activity!!, "operational_added_activity_json", Gson().toJson(alValue))
        addNewActivity(getString(R.string.type_operational_value_added), getString(R.string.title_operational_value_added))
    }

    private fun setToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        toolbarTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        // menu slider
        val left = toolbar.findViewById<ImageView>(R.id.iv_left)
        // The menu comes from MenuSlider for this activity, and the left toolbar icon toggles it
        // open and closed.
        slidingMenu = MenuSlider(activity!!).slidemenu()
        left.setOnClickListener { slidingMenu!!.toggle() }

        // back listener
        toolbar.findViewById<ImageView>(R.id.iv_left_arrow).setOnClickListener { onBackPressed() }

        // help listener
        val help = toolbar.findViewById<TextView>(R.id.tv_help)
        help.visibility = View.VISIBLE
        // The help dialog is keyed by the "operational_value_added" string so that it shows this
        // screen's help.
        help.setOnClickListener { AddActivityDialog.dialogHelp(activity!!, "operational_value_added") }

        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }
}
