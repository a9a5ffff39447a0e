/*
 * Shows a paged history of time-log entries for one activity or user-section item, chosen by the
 * intent extras. onCreate sets the layout and context, then initial reads the item id and activity
 * type from the extras, makes the first getHistory request, and adds a scroll listener that asks
 * for later pages. Each server reply goes from getHistory into setAdapter, which appends rows,
 * advances page and decides whether more pages may be requested. The scroll listener, the network
 * callback and setAdapter all read and set lastView, loadHistory and updateHistory, so the order
 * of those changes controls paging.
 */
package com.torlanor.app.activities

import android.content.Context
import android.os.Bundle
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.LogAdapter
import com.torlanor.app.pojo.ActivityData
import com.torlanor.app.pojo.LogData
import com.torlanor.app.pojo.QuestionPojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Urls

import org.json.JSONObject

class ActivityLogActivity : AppCompatActivity() {
    private var recyclerView: RecyclerView? = null
    private var layoutManager: LinearLayoutManager? = null
    private val arrayList = ArrayList<LogData>()
    private var adapter: LogAdapter? = null
    /**
     * Row counts sampled on each downward scroll; when visibleItemCount plus pastVisibleItems
     * reaches totalItemCount, the last row is on screen.
     */
    private var visibleItemCount = 0
    private var totalItemCount = 0
    private var pastVisibleItems = 0
    /**
     * Set true after a non-empty page arrives or a scroll-triggered page fails. The scroll listener
     * needs it to fetch more, so no second request starts while one is pending or after an empty page.
     */
    private var lastView = false
    /**
     * True only while a scroll-triggered page request is pending; setAdapter appends a scroll
     * reply only while it is set.
     */
    private var loadHistory = false
    /**
     * Zero-based index of the next page to request, advanced by one for each non-empty page
     * received.
     */
    private var page = 0
    private var ID: String? = "0"
    /**
     * Sent as activity_type; stays empty when the display name matches none of the known labels.
     */
    private var activityType = ""
    /**
     * Marks the pending reply as scroll-triggered rather than the first load.
     */
    private var updateHistory = false
    private var context: Context? = null


    private fun initial() {
        recyclerView = findViewById(R.id.rv_history_project)
        layoutManager = LinearLayoutManager(context)
        recyclerView!!.layoutManager = layoutManager

        // Without extras no request is made, so the list stays empty, and scrolling never loads
        // because lastView stays false.
        intent.extras?.let { bundle ->
            val type = bundle.getString("type")
            bundle.getString("activity")?.also { name ->
                if (name.isNotEmpty()) {
                    (findViewById<View>(R.id.txt_activity) as TextView).text = name
                    // Maps the display name to the type key the server expects; an unknown name
                    // leaves activityType unchanged through return@also, though the name is still
                    // shown.
                    activityType = when {
                        name == getString(R.string.value_added) -> getString(R.string.type_value_added)
                        name == getString(R.string.non_value_added) -> getString(R.string.type_non_value_added)
                        name == getString(R.string.operational_value_added) -> getString(R.string.type_operational_value_added)
                        name == getString(R.string.unsafe_observation) -> getString(R.string.type_unsafe_observation)
                        name == getString(R.string.s_observation) -> getString(R.string.type_5s_observation)
                        name == getString(R.string.ergonomic) -> getString(R.string.type_ergonomic)
                        name == getString(R.string.user_section) -> getString(R.string.type_user_section)
                        else -> return@also
                    }
                }
            }

            when {
                // The ITEM extra is read as ActivityData for "activity" and as QuestionPojo for
                // "user_section"; any other type keeps the default ID of "0".
                type != null && type == "activity" -> {
                    (bundle.getSerializable("ITEM") as ActivityData?)?.let {
                        (findViewById<View>(R.id.txt_activity_name) as TextView).text = it.activity_name
                        ID = it.id
                    }
                }
                type != null && type == "user_section" -> {
                    (bundle.getSerializable("ITEM") as QuestionPojo?)?.let {
                        (findViewById<View>(R.id.txt_activity_name) as TextView).text = it.title
                        ID = it.id
                    }
                }
            }

            getHistory()
        }

        recyclerView!!.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                if (dy > 0) {
                    visibleItemCount = layoutManager!!.getChildCount()
                    totalItemCount = layoutManager!!.getItemCount()
                    pastVisibleItems = layoutManager!!.findFirstVisibleItemPosition()
                    // Request the next page once the list is scrolled to its end
                    if (lastView) {
                        // Example: with 10 rows loaded and 8 visible starting at position 2, 8 + 2
                        // >= 10, so page 1 is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                            // Clearing lastView before the request blocks repeat requests from
                            // further scroll events until a reply sets it again.
                            lastView = false
                            loadHistory = true
                            updateHistory = true
                            getHistory()
                        }
                    }
                }
            }
        })

       findViewById<View>(R.id.img_back).setOnClickListener {
            onBackPressed()
        }
    }

    private fun getHistory() {
        val hashMap = HashMap<String, String>()
        // The owner_id preference and ID are force-unwrapped, so a missing value throws here
        // before any request is sent.
        hashMap["user_id"] = SPUser.getString(context!!, "owner_id")!!
        hashMap["activity_id"] = ID!!
        hashMap["activity_type"] = activityType
        hashMap["page"] = "" + page
        NetData(context!!, supportFragmentManager).request(
            Urls.GET_ACTIVITY_TIME_LOG,
            hashMap, object : NetData.Callback {
                override fun onResult(obj: JSONObject?, status: Boolean, msg: String?) {
                    if (status) {
                        val gson = Gson()
                        // Holds only this reply's rows and shadows the field; a successful reply
                        // must carry a "response" array or the force-unwrap throws.
                        val arrayList: ArrayList<LogData> = gson.fromJson(
                            obj!!.optJSONArray("response")!!.toString(),
                            object : TypeToken<List<LogData>>() {}.type
                        )
                        setAdapter(arrayList)
                    } else if (updateHistory) {
                        // A failed scroll-triggered page may be asked for again by scrolling.
                        lastView = true
                    }
                }
            }
        )
    }

    private fun setAdapter(arrayList: ArrayList<LogData>) {
        if (!updateHistory) {
            if (arrayList.size > 0) {
                this.arrayList.addAll(arrayList)
                lastView = true
                page += 1
            } else {
                lastView = false
            }
            loadHistory = false
        } else {
            // A scroll reply is appended only if loadHistory is still set; an empty page ends
            // paging, because lastView then stays false.
            if (loadHistory) {
                if (arrayList.size > 0) {
                    this.arrayList.addAll(arrayList)
                    lastView = true
                    page += 1
                    loadHistory = false
                } else {
                    loadHistory = false
                    lastView = false
                    updateHistory = false
                }
            }
        }
        if (this.arrayList.size > 0) {
            if (findViewById<View>(R.id.img_empty).visibility == View.VISIBLE)
                findViewById<View>(R.id.img_empty).visibility = View.GONE
        } else {
            findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
        }
        // Later replies reuse the adapter and pass it the whole accumulated list, redrawing every
        // row with notifyDataSetChanged.
        if (adapter != null) {
            adapter!!.setData(this.arrayList)
            adapter!!.notifyDataSetChanged()
        } else {
            adapter = LogAdapter(context!!, this.arrayList, object : LogAdapter.Callback {
                override fun onItemClick(data: LogData) {

                }
            })
            recyclerView!!.adapter = adapter
        }
        // Reset so the next reply is treated as a first load unless the scroll listener sets it
        // again.
        updateHistory = false
    }

    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_log_activity)
        context = this@ActivityLogActivity
        initial()
    }
}
