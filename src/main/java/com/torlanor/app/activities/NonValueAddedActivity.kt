/*
 * Shows a server-supplied list of non-value-added activities in a RecyclerView and carries the
 * user's answers between visits through a JSON string in SPData. onCreate sets up the toolbar,
 * views and listeners in that order, then calls loadData, whose callback builds the adapter and
 * layout manager. Stored answers are written under "non_value_added_activity_json" by onNext and
 * saveActivity, and read back in loadData to mark matching ids as answered. The footer is revealed
 * either when scrolling down reaches the last row or when a layout pass finds the adapter's
 * visibleItemCount equal to the list size.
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

class NonValueAddedActivity : BaseActivity() {
    private var slidingMenu: SlidingMenu? = null
    var lManager: LinearLayoutManager? = null

    // recyclerview scrolling
    private var lastItemVisible = false
    /**
     * In the shown code the footer is only ever switched to VISIBLE, never hidden again, so once
     * the end of the list has been reached it stays on screen.
     */
    var footer: LinearLayout? = null
    /**
     * Assigned in onCreate before any other setup, because setToolBar, loadData and the callbacks
     * all dereference it with !!.
     */
    var activity: NonValueAddedActivity? = null
    private var ivNext: ImageView? = null
    private var ivPrev: ImageView? = null
    private var btnSave: Button? = null
    private var progress: ProgressDialog? = null

    var rvValue: RecyclerView? = null
    var adapter: ActivityAdapter? = null
    /**
     * Null until the server answers; a failed request replaces it with an empty list, so onNext
     * and saveActivity then skip writing stored answers.
     */
    var alValue: ArrayList<ActivityData>? = null

    /**
     * setToolBar needs activity set, initListener needs the views found by initComponents, and
     * loadData comes last so its callback can fill rvValue.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_non_value_added)
        activity = this
        setToolBar()
        initComponents()
        initListener()
        loadData()
    }

    private fun initComponents() {
        rvValue = findViewById<View>(R.id.rv_non_value_added) as RecyclerView
        footer = findViewById<View>(R.id.layout_footer) as LinearLayout
        ivNext = findViewById<View>(R.id.iv_footer_next) as ImageView
        ivPrev = findViewById<View>(R.id.iv_footer_prev) as ImageView
        btnSave = findViewById<View>(R.id.btn_footer_save_activity) as Button
        progress = Common.getProgress(activity)
        // lManager is assigned only in loadData's success callback, and this listener dereferences
        // it with !!.
        rvValue!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                //Check scroll down.
                if (dy > 0) {
                    //Check last item of recycler
                    if (lManager!!.getChildCount()
                        + lManager!!.findFirstVisibleItemPosition() == lManager!!.getItemCount()
                    ) {
                        // The flag keeps repeated downward scrolls at the bottom from redoing the
                        // visibility check; it is cleared only by a downward scroll that ends away
                        // from the last row.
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

    /** Here we are defining the listeners*/
    private fun initListener() {
        ivNext!!.setOnClickListener { onNext() }
        btnSave!!.setOnClickListener { saveActivity() }
        // The previous arrow acts like the system back button instead of opening a specific
        // screen.
        ivPrev!!.setOnClickListener { onBackPressed() }
    }

    private fun onNext() {
        // This is the same key loadData reads back, so the answers chosen here reappear when the
        // screen is loaded again. A list not (yet) loaded keeps the stored answers.
        if (!alValue.isNullOrEmpty()) SPData.setString(activity!!, "non_value_added_activity_json", Gson().toJson(alValue))
        startActivity(Intent(activity, OperationalValueAddedActivity::class.java))
    }

    /**
     * Unlike onNext, the JSON is built even for an empty list, but it is stored only when the list
     * has items.
     */
    private fun saveActivity() {
        val json = Gson().toJson(alValue)
        if (!alValue.isNullOrEmpty()) SPData.setString(activity!!, "non_value_added_activity_json", json)
        addNewActivity(getString(R.string.type_non_value_added), getString(R.string.title_non_value_added))
    }

    /** It available for custom ToolbarLayout
     * Here this Toolbar Layout using for menu and back arrow
     */
    private fun setToolBar() {
        val toolBar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolBar)
        val toolbarTitle = toolBar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolBar)
        toolbarTitle.setText(R.string.app_name)
        // The built-in title is hidden so that only the custom toolbar_title text is shown.
        getSupportActionBar()!!.setDisplayShowTitleEnabled(false)
        //Setting menu and back arrow buttons
        val ivLeft = toolBar.findViewById<ImageView>(R.id.iv_left)
        // The sliding menu is built here and toggled by the left icon of the toolbar.
        slidingMenu = MenuSlider(activity!!).slidemenu()
        ivLeft.setOnClickListener { slidingMenu!!.toggle() }
        val ivLeftArrow = toolBar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeftArrow.setOnClickListener { onBackPressed() }
        val tvHelp = toolBar.findViewById<TextView>(R.id.tv_help)
        tvHelp.visibility = View.VISIBLE
        tvHelp.setOnClickListener { AddActivityDialog.dialogHelp(activity!!, "nonvalue_added") }
        val actionBar = supportActionBar
        actionBar!!.setDisplayShowTitleEnabled(false)
    }

    /** In this method, we are doing a server call
     * we are sending activity type, service type and user id*/
    override fun loadData() {
        // Created as a HashMap so the cast passed to NetData.request below succeeds.
        val hashMap: MutableMap<String, String> =
            HashMap()
        val activityType = this.getString(R.string.type_non_value_added)
        hashMap["activity_type"] = activityType
        // The !! throws if no service type has been stored for the user.
        hashMap["service_type"] =
            SPUser.getString(activity!!, "service_type")!!
        // The stored numeric user id is sent as its decimal string.
        hashMap["user_id"] = java.lang.Long.toString(
            SPUser.getLong(
                activity!!,
                "user_id"
            )
        )
        NetData(this, this.supportFragmentManager).request(Urls.GET_LEAN_ACTIVITY_LIST,
            hashMap as HashMap<String, String>, object : NetData.Callback {
                override fun onResult(jItem: JSONObject?, success: Boolean, message: String?) {
                    // On success the server list is merged with stored answers before the adapter
                    // is built; on failure only an empty list is set and no adapter is attached.
                    if (success) {
                        try {
                            /** get the response from server and its may be data or null */
                            alValue = getActivityDataFromServer(
                                jItem!!, "non_value_activity"
                            )

                            /** To show close screen data*/
                            val jsonActivity = SPData.getString(activity!!, "non_value_added_activity_json")!!
                            val closeActivity: ArrayList<ActivityData>
                            // An empty string means no answers were stored, so the merge is
                            // skipped.
                            if (jsonActivity.length > 0) {
                                try {
                                    closeActivity = Gson().fromJson(
                                        SPData.getString(
                                            activity!!,
                                            "non_value_added_activity_json"
                                        ),
                                        object : TypeToken<List<ActivityData>>() {}.type
                                    )
                                    // Only ids whose stored answer is 1 are collected. With stored
                                    // ids 3 (answer 1) and 5 (answer 0) and server ids 3, 5 and 7,
                                    // only item 3 gets answer 1; items 5 and 7 keep whatever the
                                    // server sent.
                                    val answeredIds: MutableList<Any?> = ArrayList()
                                    for (data in closeActivity) {
                                        if (data.answer == 1) answeredIds.add(data.id)
                                    }
                                    for (data in alValue!!) {
                                        if (answeredIds.contains(data.id)) data.answer = 1
                                    }
                                } catch (e: Exception) {
                                    // A stored string that fails to parse only loses the restored
                                    // answers; the outer block still goes on to build the adapter.
                                    e.printStackTrace()
                                }
                            }
                            // Set up adapter and layout manager
                            adapter = ActivityAdapter(activity!!, alValue!!,
                                getString(R.string.type_non_value_added),
                                getString(R.string.title_non_value_added),
                                object : ActivityAdapter.Callback {
                                    // Before the log screen opens, the current user id is stored
                                    // as owner_id.
                                    override fun activityLog(item: ActivityData) { /** This callback method using for Activity log */
                                        SPUser.setString(
                                            this@NonValueAddedActivity, "owner_id",
                                            java.lang.Long.toString(SPUser.getLong(activity!!, "user_id"))
                                        )
                                        val intent = Intent(this@NonValueAddedActivity, ActivityLogActivity::class.java)
                                        intent.putExtra("type", "activity")
                                        intent.putExtra(
                                            "activity",
                                            getString(R.string.non_value_added)
                                        )
                                        // The tapped item travels to ActivityLogActivity in the
                                        // Intent's extras under the key "ITEM".
                                        intent.putExtra("ITEM", item)
                                        startActivity(intent)
                                        // Passing 0 for both animations switches the transition
                                        // animation off.
                                        overridePendingTransition(0, 0)
                                    }
                                })
                            rvValue!!.setAdapter(adapter)
                            // The layout manager is created here, after the data has arrived,
                            // which is also when the scroll listener can first use it.
                            lManager = LinearLayoutManager(activity)
                            rvValue!!.setLayoutManager(lManager)
                            // This listener is never removed, so the check below runs again on
                            // every layout pass of the tree.
                            rvValue!!.getViewTreeObserver()
                                .addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                                    override fun onGlobalLayout() {
                                        // When the adapter's visibleItemCount equals the list
                                        // size, the footer is revealed without needing any scroll.
                                        if (adapter!!.visibleItemCount == alValue!!.size) {
                                            if (footer!!.visibility == View.GONE) {
                                                footer!!.visibility = View.VISIBLE
                                            }
                                        }
                                    }
                                })
                        } catch (e: Exception) {
                            // Any failure here, including a null jItem hitting !!, only prints the
                            // stack trace and leaves the list without an adapter.
                            e.printStackTrace()
                        }
                    } else {
                        // An empty list, not null, so the !alValue.isNullOrEmpty() checks in
                        // onNext and saveActivity prevent the stored answers from being
                        // overwritten.
                        alValue = ArrayList()
                    }
                }
            })
    }
}
