/*
 * Shows a paged history log for one project, section, activity or user, fetched from the server
 * and listed in a RecyclerView. initial reads the intent extras to choose the id, request type and
 * header names, shows or hides the header rows, starts the first getHistory call and installs a
 * scroll listener for later pages. getHistory sends type_id, page and type (plus user_id for
 * users) to the logs endpoint and passes the parsed list to setAdapter. setAdapter appends the
 * list, advances page and sets lastView, which the scroll listener checks before asking for more,
 * so only one page request runs at a time.
 */
package com.torlanor.app.activities

import android.content.Context
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.HistoryPAdapter
import com.torlanor.app.pojo.ActivitySection
import com.torlanor.app.pojo.HistoryPData
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.pojo.SectionItem
import com.torlanor.app.pojo.UserData
import com.torlanor.app.util.Urls

import com.google.gson.reflect.TypeToken

import org.json.JSONObject

class HistoryProjectActivity : AppCompatActivity() {

    /**
     * Sent as type_id. It comes from the ITEM extra, or for type "user" from the id extra that
     * matches status.
     */
    private var ID: String? = "0"
    private lateinit var layoutManager: LinearLayoutManager
    private lateinit var context: Context
    private var adapter: HistoryPAdapter? = null
    private var arrayList = arrayListOf<HistoryPData>()
    /**
     * Zero-based page sent with each request. It grows only after a non-empty page arrives, so the
     * first call asks for page 0 and the next scroll asks for page 1.
     */
    private var page = 0
    /**
     * True only after a page with items has been appended. The scroll listener clears it before
     * requesting, so a second request cannot start until setAdapter sets it again.
     */
    private var lastView = false
    /**
     * Set together with loadHistory when a request comes from scrolling, so setAdapter takes its
     * paging branch. setAdapter resets it at the end.
     */
    private var updateHistory = false
    private var loadHistory = false
    private var visibleItemCount: Int = 0
    private var totalItemCount: Int = 0
    private var pastVisibleItems: Int = 0
    private var type: String? = null
    private var userID: String? = "0"
    private var status: String? = ""
    private var projectName: String? = ""
    private var sectionName: String? = ""
    private var activityName: String? = ""
    private var personName: String? = ""
    private lateinit var recyclerView: RecyclerView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_history_project)
        context = this@HistoryProjectActivity
        initial()
    }

    private fun getHistory() {
        val params: HashMap<String, String?> = hashMapOf()
        // The !! throws if no id was found in the extras.
        params["type_id"] = ID!!
        params["page"] = "$page"
        // For "user", the type parameter comes from status instead, and user_id is added. When
        // status is none of the three values, no type is sent.
        when (type) {
            "project" -> params["type"] = "project"
            "section" -> params["type"] = "section"
            "activity" -> params["type"] = "activity"
            "user" -> {
                when (status) {
                    "project" -> params["type"] = "project"
                    "section" -> params["type"] = "section"
                    "activity" -> params["type"] = "activity"
                }
                params["user_id"] = userID!!
            }
        }
        Log.e("params", params.toString())

        NetData(context, supportFragmentManager).request(Urls.GET_PROJECTS_LOGS, params, object : NetData.Callback {
            override fun onResult(json: JSONObject?, success: Boolean, message: String?) {
                if (success) {
                    // Gson builds an ArrayList for a List type token, so the cast holds. A missing
                    // "response" array throws at the !!. When success is false nothing runs, so
                    // lastView stays false and scrolling requests no more pages.
                    val list: ArrayList<HistoryPData> =
                        Gson().fromJson(json!!.optJSONArray("response")!!.toString(), object : TypeToken<List<HistoryPData>>() {}.type) as ArrayList<HistoryPData>

                    setAdapter(list)
                }
            }
        })

    }

    private fun initial() {
        recyclerView = findViewById(R.id.rv_history_project)
        layoutManager = LinearLayoutManager(context)
        recyclerView.layoutManager = layoutManager
        // Without extras, no request is made. Only the list, the scroll listener and the back
        // button are set up.
        val bundle = intent.extras
        if (bundle != null) {
            type = bundle.getString("type")
            if (type=="project"){
                // In each branch the first request starts only when ITEM deserializes to a
                // non-null object of the expected class.
                val item = bundle.getSerializable("ITEM") as ProjectData?
                if (item != null) {
                    projectName = item.title
                    ID = item.id
                    getHistory()
                }
            }else if (type == "section") {
                val item = bundle.getSerializable("ITEM") as ActivitySection?
                projectName = bundle.getString("project_name")
                if (item != null) {
                    sectionName = item.activity_name
                    ID = item.id
                    getHistory()
                }
            } else if (type == "activity") {
                val item = bundle.getSerializable("ITEM") as SectionItem?
                projectName = bundle.getString("project_name")
                sectionName = bundle.getString("section_name")
                if (item != null) {
                    activityName = item.question
                    ID = item.id
                    getHistory()
                }
            } else if (type == "user") {
                // status decides which name and id extras fill the header. projectName and
                // sectionName are cleared first so their rows hide unless status supplies them.
                val item = bundle.getSerializable("ITEM") as UserData?
                status = bundle.getString("status")
                projectName = ""
                sectionName = ""
                if (status != null) {
                    when (status) {
                        "project" -> {
                            projectName = bundle.getString("project_name")
                            ID = bundle.getString("share_id")
                        }
                        "section" -> {
                            projectName = bundle.getString("project_name")
                            sectionName = bundle.getString("section_name")
                            ID = bundle.getString("section_id")
                        }
                        "activity" -> {
                            projectName = bundle.getString("project_name")
                            sectionName = bundle.getString("section_name")
                            activityName = bundle.getString("activity_name")
                            ID = bundle.getString("activity_id")
                        }
                    }
                }
                if (item != null) {
                    personName = item.name
                    userID = item.receiver_id
                    getHistory()
                }
            }

            // Each header row shows its text only when the name is non-null and non-empty,
            // otherwise it is GONE. The project row is never set VISIBLE here, so it relies on the
            // layout's own visibility.
            if (projectName != null) {
                if (projectName!!.isNotEmpty()) {
                    (findViewById<View>(R.id.txt_project_name) as TextView).text = projectName
                } else {
                    findViewById<View>(R.id.layout_project).visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.layout_project).visibility = View.GONE
            }

            if (sectionName != null) {
                if (sectionName!!.isNotEmpty()) {
                    (findViewById<View>(R.id.txt_section_name) as TextView).text = sectionName
                    findViewById<View>(R.id.layout_section).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.layout_section).visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.layout_section).visibility = View.GONE
            }

            if (activityName != null) {
                if (activityName!!.isNotEmpty()) {
                    (findViewById<View>(R.id.txt_activity_name) as TextView).text = activityName
                    findViewById<View>(R.id.layout_activity).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.layout_activity).visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.layout_activity).visibility = View.GONE
            }

            if (personName != null) {
                if (personName!!.isNotEmpty()) {
                    (findViewById<View>(R.id.txt_person_name) as TextView).text = personName
                    findViewById<View>(R.id.layout_person).visibility = View.VISIBLE
                } else {
                    findViewById<View>(R.id.layout_person).visibility = View.GONE
                }
            } else {
                findViewById<View>(R.id.layout_person).visibility = View.GONE
            }

        }
        recyclerView.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
                super.onScrolled(recyclerView, dx, dy)
                // Request the next page once the end of the list is reached
                if (dy > 0) {
                    visibleItemCount = layoutManager.getChildCount()
                    totalItemCount = layoutManager.getItemCount()
                    pastVisibleItems = layoutManager.findFirstVisibleItemPosition()
                    if (lastView) {
                        // The last item is in view when the first visible position plus the
                        // visible count reaches the total. Example: 10 items, first visible 3, 7
                        // visible gives 3 + 7 >= 10, so the next page is requested.
                        if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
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

    private fun setAdapter(listH: ArrayList<HistoryPData>) {
        // First-load path. An empty result leaves lastView false, so scrolling never asks for a
        // second page. loadHistory is cleared either way.
        if (!updateHistory) {
            if (listH.size <= 0) {
                lastView = false
            } else {
                arrayList.addAll(listH)
                lastView = true
                page++
            }
            loadHistory = false
        } else {
            // Scroll-triggered path. An empty page ends paging by leaving lastView false. A full
            // page is appended and re-enables paging.
            if (loadHistory) {
                if (listH.size <= 0) {
                    loadHistory = false
                    lastView = false
                    updateHistory = false
                } else {
                    arrayList.addAll(listH)
                    lastView = true
                    page++
                    loadHistory = false
                }
            }
        }
        // The empty image follows the total of all pages loaded so far, not the size of the latest
        // page.
        if (arrayList.size>0){
            if (findViewById<View>(R.id.img_empty).visibility == View.VISIBLE){
                findViewById<View>(R.id.img_empty).visibility = View.GONE
            }
        }else{
            findViewById<View>(R.id.img_empty).visibility = View.VISIBLE
        }
        // After the first result the same adapter gets the accumulated arrayList again and is
        // refreshed in full. On the first result it is created with type and an item-click
        // callback that does nothing.
        if (adapter != null) {
            adapter?.setData(arrayList)
            adapter?.notifyDataSetChanged()
        } else {
            adapter = HistoryPAdapter(context, arrayList, type, object : HistoryPAdapter.Callback {
                override fun onItemClick(listH: HistoryPData) {

                }
            })
            recyclerView.adapter = adapter
        }
        // Reset so that a later non-scroll call would take the first-load branch.
        updateHistory = false
    }

    /**
     * Closes the screen with the exit animation turned off. The back icon also routes here.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }

}
