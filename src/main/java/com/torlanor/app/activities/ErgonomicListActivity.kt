/*
 * Shows a list of items fetched from the server and lets the user open one or move on. onCreate
 * builds the toolbar and slide menu, looks up the views, wires the Next button and then posts the
 * request. That order matters because the request callback uses the progress dialog and
 * RecyclerView set up earlier. On success, the "response" array is turned into a list of
 * ValueAddedListPojo and shown in the RecyclerView with this activity as the row click listener. A
 * row click opens the lean file screen for that row's id.
 */
package com.torlanor.app.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torlanor.app.R
import com.torlanor.app.adapter.ValueAddedListAdapter
import com.torlanor.app.pojo.ValueAddedListPojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.OTTItemClickListener
import com.torlanor.app.util.Urls

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OTTItemClickListener so the adapter built in the success callback can report row
 * clicks back here.
 */
class ErgonomicListActivity : AppCompatActivity(), OTTItemClickListener {
    private lateinit var activity: AppCompatActivity
    private lateinit var base: AppBase
    private lateinit var toolbar: Toolbar
    private lateinit var slidingMenu: SlidingMenu
    private lateinit var tvTitle:TextView
    private lateinit var rvValue: RecyclerView
    private lateinit var btnNext: Button
    private var btnChart: Button? = null
    /**
     * Assigned only inside the request callbacks, so it is uninitialised until a response or
     * failure arrives.
     */
    private lateinit var alValue: ArrayList<ValueAddedListPojo>
    private lateinit var lManager: LinearLayoutManager
    private lateinit var adapter: ValueAddedListAdapter
    private lateinit var progress: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_ergonomic_activity_list)
        // Kept as a field so the anonymous callbacks and helper classes can use the activity as
        // their context.
        activity = this

        setToolBar()
        // Must run before getErgonomicActivityList, which reads progress and rvValue.
        initComponents()
        initListener()
        getErgonomicActivityList()

    }


    private fun getErgonomicActivityList() {
        val params = HashMap<String, String>()
        // The !! throws a NullPointerException before any request is sent if getString returns
        // null.
        params["service_type"] = SPUser.getString(activity, "service_type")!!
        // The stored Long is sent as decimal text, so 42L becomes "42".
        params["user_id"] = ("" + SPUser.getLong(activity, "user_id").toString())

        CustomHttpClient(activity).executeHttp(
            Urls.GET_DOC_LIST_DETAILS,
            params,
            progress,
            object : CustomHttpClient.OnSuccess {

                override fun onSuccess(response: String?) {
                    try {
                        // A missing "response" array throws a JSONException at getJSONArray,
                        // caught below.
                        val jsonObj = JSONObject(response!!)
                        // The anonymous TypeToken subclass keeps the generic element type, so Gson
                        // builds ValueAddedListPojo objects rather than untyped maps.
                        val listType = object : TypeToken<List<ValueAddedListPojo>>() {
                        }.type
                        alValue = Gson().fromJson(
                            jsonObj.getJSONArray("response").toString(), listType
                        )
                        // Passing this activity as the listener routes row taps to onItemClick.
                        adapter = ValueAddedListAdapter(activity, this@ErgonomicListActivity, alValue)
                        rvValue.adapter = adapter
                        lManager = LinearLayoutManager(activity)
                        rvValue.layoutManager = lManager


                    } catch (e: JSONException) {
                        // On malformed JSON, alValue and the RecyclerView are left as they were.
                        e.printStackTrace()
                    }

                }
            },
            object : CustomHttpClient.OnFailure {
                override fun onFailure(response: String) {

                    // Only the field is reset; the adapter is not replaced, so the list on screen
                    // does not change.
                    alValue = ArrayList()
                }
            },CustomHttpClient.Method.POST
        )

    }

    /**
     * Left empty, so this listener event has no effect here.
     */
    override fun noRecord() {

    }

    private fun initComponents() {
        base = AppBase(activity, null)
        rvValue = findViewById(R.id.rv_ergonomic_activty_list)
        btnNext = findViewById(R.id.btn_ergonomic_activty_list_next)

        // The dialog is handed to the HTTP client with each request.
        progress = Common.getProgress(activity)
    }

    /**
     * A row opens the chart choice for the file it names.
     */
    override fun onItemClick(item: Any?) {
        // Any item that is not a ValueAddedListPojo throws ClassCastException; the id is passed on
        // as a string.
        FileListLeanActivity.openLeanFile(activity, (item as ValueAddedListPojo).id.toString())
    }

    private fun initListener() {
        btnNext.setOnClickListener(View.OnClickListener {
            // This activity is not finished, so back returns to the list.
            startActivity(Intent(activity,OperationalValueAddedActivity::class.java))
        })
    }


    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)

        setSupportActionBar(toolbar)

        /*Getting The Instance Of The Title TextView*/
        tvTitle = toolbar.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(toolbar)
        /*Setting The Toolbar Title*/

        tvTitle.setText(R.string.app_name)
        // The built-in title is hidden so only the custom toolbar_title text shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val imgLeft = toolbar.findViewById<View>(R.id.iv_left) as ImageView
        slidingMenu = MenuSlider(activity).slidemenu()/*Initializing SlidingMenu*/


        /*Click Listener For Toggling SlidingMenu*/
        imgLeft.setOnClickListener {
            slidingMenu.toggle()
        }

        var iv_back = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        iv_back.setOnClickListener {
            // The back arrow behaves like the system back key.
            onBackPressed()
        }

        supportActionBar!!.setDisplayShowTitleEnabled(false)


    }


}
