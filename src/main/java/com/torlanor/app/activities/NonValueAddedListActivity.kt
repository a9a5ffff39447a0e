/*
 * Shows a list of entries fetched from the server for the stored user and service type, and lets
 * the user move on or open one entry. onCreate sets the activity reference, builds the toolbar and
 * side menu, finds the views and progress dialog, wires the Next button, and then posts the
 * request. That order matters, because the later steps dereference activity and pass progress
 * along. A successful reply is parsed into alValue and bound to the RecyclerView through an
 * adapter that is given this activity as its listener, so row taps come back to onItemClick.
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
import com.torlanor.app.adapter.NonValueAddedListAdapter
import com.torlanor.app.pojo.NonValueAddedListPojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.OTTItemClickListener
import com.torlanor.app.util.Urls

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONException
import org.json.JSONObject

/**
 * Implements OTTItemClickListener so that the adapter built in the success callback can hand a
 * tapped row back to this activity.
 */
class NonValueAddedListActivity : AppCompatActivity(), OTTItemClickListener {

    private var toolbar: Toolbar? = null
    private var tvTitle: TextView? = null
    private var slidingMenu: SlidingMenu? = null
    /**
     * Set to this at the start of onCreate; every later helper dereferences it with !!, so it must
     * be assigned before setToolBar runs.
     */
    private var activity: AppCompatActivity? = null
    /**
     * Created in initComponents and handed to the HTTP call, so initComponents must run before the
     * list request or a null dialog is passed.
     */
    private var progress: ProgressDialog? = null
    private lateinit var base: AppBase
    private lateinit var rvValue: RecyclerView
    private lateinit var btnNext: Button

    private var lManager: LinearLayoutManager? = null
    private var adapter: NonValueAddedListAdapter? = null
    /**
     * Holds the parsed rows; stays null until a reply arrives and becomes an empty list on
     * failure.
     */
    private var alValue: ArrayList<NonValueAddedListPojo>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_non_value_added_activity_list)

        activity = this

        setToolBar()
        initComponents()
        initListener()

        // Runs last because it needs progress from initComponents and the activity reference set
        // at the top of onCreate.
        getNonValueAddedActivityList()
    }

    private fun initComponents() {
        base = AppBase(activity!!, null)
        rvValue = findViewById<View>(R.id.rv_non_value_added_activty_list) as RecyclerView
        btnNext = findViewById<View>(R.id.btn_non_value_added_activty_list_next) as Button

        progress = Common.getProgress(activity)
    }

    private fun initListener() {
        // Moves to the next screen whether or not the list has loaded.
        btnNext.setOnClickListener({
            startActivity(Intent(activity,OperationalValueAddedActivity::class.java))
        })
    }

    private fun setToolBar() {
        toolbar = findViewById<View>(R.id.app_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        tvTitle = toolbar!!.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(toolbar)
        tvTitle!!.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        val ivLeft = toolbar!!.findViewById<View>(R.id.iv_left) as ImageView
        val menuSlider = MenuSlider(activity!!)
        // The side menu is built once here and reused by the left icon's toggle.
        slidingMenu = menuSlider.slidemenu()

        ivLeft.setOnClickListener {
            slidingMenu!!.toggle()
        }
        (toolbar!!.findViewById<View>(R.id.iv_left_arrow) as ImageView).setOnClickListener {
            onBackPressed()
        }

        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    private fun getNonValueAddedActivityList() {
        val params = HashMap<String, String>()
        // The stored service type is required: if getString returns null, the !! throws before any
        // request is sent.
        params.put("service_type", SPUser.getString(activity!!, "service_type")!!)
        // The numeric user id is sent as a string, so 42 becomes "42".
        params.put("user_id", "" + SPUser.getLong(activity!!, "user_id"))
        CustomHttpClient(activity!!).executeHttp(Urls.GET_NON_VALUE_ADDED_ACTIVITY_LIST,
                params,
                progress,
                object : CustomHttpClient.OnSuccess {
                    override fun onSuccess(response: String?) {
                        try {
                            val json = JSONObject(response!!)
                            // The body must hold a "response" array; without one getJSONArray
                            // throws the JSONException caught below.
                            alValue = Gson().fromJson(json.
                                    getJSONArray("response").toString(),
                                    object : TypeToken<List<NonValueAddedListPojo>>() {

                                    }.getType()) as ArrayList<NonValueAddedListPojo>
                            // The adapter and layout manager are created only after data arrives,
                            // so the list shows nothing until then.
                            adapter = NonValueAddedListAdapter(activity!!, this@NonValueAddedListActivity, alValue!!)
                            rvValue.setAdapter(adapter)
                            lManager = LinearLayoutManager(activity)
                            rvValue.setLayoutManager(lManager)
                        } catch (e: JSONException) {
                            e.printStackTrace()
                        }

                    }
                },object:CustomHttpClient.OnFailure{
                    override fun onFailure(response: String?) {
                        // On failure alValue becomes an empty list but no adapter is attached, so
                        // the RecyclerView stays blank.
                        alValue = ArrayList<NonValueAddedListPojo>()
                    }

                },
                CustomHttpClient.Method.POST)
    }

    /**
     * Left empty, so an empty-list notice from the listener interface changes nothing on screen.
     */
    override fun noRecord() {

    }

    /**
     * A row opens the chart choice for the file it names.
     */
    override fun onItemClick(passedData: Any?) {
        // The cast assumes the adapter passes a NonValueAddedListPojo, and its id is sent on as a
        // string.
        FileListLeanActivity.openLeanFile(activity!!, (passedData as NonValueAddedListPojo).id.toString())
    }
}
