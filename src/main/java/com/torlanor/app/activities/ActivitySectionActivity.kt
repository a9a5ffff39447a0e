/*
 * Shows one shared project's details and the activity sections that belong to it, and opens a
 * section's items when one is tapped. onCreate sets up the toolbar and then calls initComponents,
 * which reads the ProjectData passed as the ITEM extra, fills the header text views and calls
 * activitiesList with the project id. activitiesList POSTs that id and, when the reply has rows,
 * attaches a SectionAdapter that reports taps back through onItemClick. Both the setup and each
 * tap read the ITEM extra again.
 */
package com.torlanor.app.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torlanor.app.R
import com.torlanor.app.adapter.SectionAdapter
import com.torlanor.app.pojo.ActivitySection
import com.torlanor.app.pojo.ProjectData
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.itemClickListener
import com.torlanor.app.util.Urls

import java.io.Serializable

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements itemClickListener so the SectionAdapter created in activitiesList can pass clicked
 * sections back here.
 */
class ActivitySectionActivity : AppCompatActivity(), itemClickListener {

    private var activity: ActivitySectionActivity? = null
    private var toolbar: Toolbar? = null
    private var tvTitle: TextView? = null
    private var progress: ProgressDialog? = null
    private var base: AppBase? = null
    private var rvValue: RecyclerView? = null

    override fun onCreate(bundle: Bundle?) {
        super.onCreate(bundle)
        setContentView(R.layout.activity_section)
        // Kept as a field because the progress dialog, HTTP client, adapter and intents below all
        // take the activity from it.
        activity = this
        setToolBar()
        initComponents()
    }

    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)

        tvTitle = toolbar!!.findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)

        tvTitle!!.setText(R.string.app_name)
        // The default title is hidden, so only the custom toolbar_title text, set to the app name,
        // shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        toolbar!!.findViewById<ImageView>(R.id.iv_left).visibility = View.GONE

        // The back arrow replaces the left icon and closes the screen through onBackPressed.
        toolbar!!.findViewById<ImageView>(R.id.iv_left_arrow).let { leftArrow ->
            leftArrow.visibility = View.VISIBLE
            leftArrow.setOnClickListener {
                onBackPressed()
            }
        }
    }

    private fun initComponents() {
        progress = Common.getProgress(activity)
        base = AppBase(activity!!, null)
        rvValue = findViewById(R.id.rv_activity_section)
        // The cast has no null check, so the screen fails to start if ITEM is missing or is not a
        // ProjectData.
        val pojo = intent.getSerializableExtra("ITEM") as ProjectData
        activitiesList(pojo.id)

        (findViewById<View>(R.id.tv_name) as TextView).text = pojo.title
        (findViewById<View>(R.id.txt_type) as TextView).text = pojo.service_type
        (findViewById<View>(R.id.txt_o_name) as TextView).text = pojo.observation_name
        (findViewById<View>(R.id.txt_o_location) as TextView).text = pojo.observation_location
    }

    override fun itemDeleted(deleted: Boolean) {

    }

    private fun activitiesList(shareId: String?) {
        val param = HashMap<String, String>().apply {
            // A null project id throws here before any request is made.
            this["share_id"] = shareId!!
        }
        // The progress dialog created in initComponents is passed to the client together with the
        // POST parameters.
        CustomHttpClient(activity!!).executeHttp(
            Urls.GET_SHARE_ACTIVITIES_BY_ID, param, progress,
            object : CustomHttpClient.OnSuccess {
                override fun onSuccess(result: String?) {
                    try {
                        val jsonObject = JSONObject(result!!)
                        val gson = Gson()
                        val arrayList: ArrayList<ActivitySection>? = gson.fromJson(
                            jsonObject.optJSONArray("response")!!.toString(),
                            object : TypeToken<List<ActivitySection>>() {}.type
                        )
                        // When the reply has no rows, neither an adapter nor a layout manager is
                        // set, so the list stays blank.
                        if (arrayList != null && arrayList.size > 0) {
                            val activitiesAdapter =
                                SectionAdapter(activity!!, this@ActivitySectionActivity, arrayList)
                            rvValue!!.adapter = activitiesAdapter
                            val layoutManager = LinearLayoutManager(activity)
                            rvValue!!.layoutManager = layoutManager
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, object : CustomHttpClient.OnFailure {
                override fun onFailure(result: String?) {
                }
            }, CustomHttpClient.Method.POST
        )
    }

    override fun onItemClick(item: Any?) {
        val intent = Intent(activity, SectionItemActivity::class.java)
        // The item is cast to Serializable so it can be sent as an extra; a non-null item that is
        // not Serializable throws here.
        intent.putExtra("SECTION_ITEM", item as Serializable?)
        // The project title is read again from this screen's own ITEM extra rather than kept in a
        // field.
        intent.putExtra("project_name", (this.intent.getSerializableExtra("ITEM") as ProjectData).title)
        startActivity(intent)
    }
}
