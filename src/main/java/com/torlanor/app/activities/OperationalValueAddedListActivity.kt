/*
 * Loads the current user's value-added operational entries from the server and shows them as a
 * scrolling list. The service type and user id are read from stored preferences and sent by POST,
 * and the JSON reply's array is parsed with Gson into the list that feeds the adapter. The
 * activity is passed to the adapter as its click listener, so a tapped row comes back to
 * onItemClick, which opens that entry's file by its id. The Next button moves on to the
 * non-value-added screen.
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
import com.torlanor.app.adapter.OperationalValueAddedListAdapter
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

class OperationalValueAddedListActivity : AppCompatActivity(), OTTItemClickListener {
    private var tvTitle: TextView? = null
    private var base: AppBase? = null
    private var activity: AppCompatActivity? = null
    private var rvValue: RecyclerView? = null
    private var adapter: OperationalValueAddedListAdapter? = null
    private var alValue: ArrayList<ValueAddedListPojo>? = null
    private var lManager: LinearLayoutManager? = null
    private var progress: ProgressDialog? = null
    private var toolbar: Toolbar? = null
    private var slidingMenu: SlidingMenu? = null
    private var btnNext: Button? = null
    /**
     * The order matters: activity is assigned before anything that dereferences it, initComponents
     * creates rvValue, btnNext and progress before initListener and the request use them, and a
     * call out of this order would throw on the !! operators.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_operational_value_added_activity_list)
        activity = this@OperationalValueAddedListActivity
        setToolBar()
        initComponents()
        initListener()
        getOperationalActivityList()
    }

    private fun getOperationalActivityList() {
        val params: HashMap<String, String> = HashMap()
        // The !! throws a NullPointerException if no service_type is stored, so the request is
        // never sent in that case.
        params["service_type"] = SPUser.getString(activity!!, "service_type")!!
        params["user_id"] = SPUser.getLong(activity!!, "user_id").toString()
        // The progress dialog made in initComponents is handed to the client together with both
        // callbacks.
        CustomHttpClient(activity!!).executeHttp(
            Urls.GET_OPERATIONAL_ACTIVITY_LIST, params, progress,
            object : CustomHttpClient.OnSuccess {
                override fun onSuccess(result: String?) {
                    try {
                        val jsonObject = JSONObject(result!!)
                        // The "response" array is turned back into text and parsed into the list.
                        // A reply without that array throws the JSONException caught below.
                        alValue = Gson().fromJson(
                            jsonObject.getJSONArray("response")
                                .toString(), object :
                                TypeToken<List<ValueAddedListPojo>>() {}.type
                        )
                        // Passing this activity as the listener is what routes row taps to
                        // onItemClick.
                        adapter =
                            OperationalValueAddedListAdapter(activity!!, this@OperationalValueAddedListActivity, alValue!!)
                        rvValue!!.adapter = adapter
                        // Each successful reply builds a new adapter and layout manager, replacing
                        // whatever the recycler view showed before.
                        lManager = LinearLayoutManager(activity)
                        rvValue!!.layoutManager = lManager

                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, object : CustomHttpClient.OnFailure {
                override fun onFailure(error: String?) {
                    // Only the field is reset to an empty list, and the recycler view keeps
                    // whatever adapter it already had.
                    alValue = ArrayList()
                }
            }, CustomHttpClient.Method.POST
        )
    }

    private fun initComponents() {
        base = AppBase(activity!!, null)
        rvValue = findViewById(R.id.rv_operational_value_added_activty_list)
        btnNext = findViewById(R.id.btn_oprational_value_added_activty_list_next)

        // One dialog is created per activity and reused by the request.
        progress = Common.getProgress(activity)
    }

    private fun initListener() {
        btnNext!!.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // No extras are passed, and this activity is not finished, so Back returns here.
                startActivity(Intent(activity, NonValueAddedActivity::class.java))
            }
        })
    }

    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        tvTitle = toolbar!!.findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle!!.setText(R.string.app_name)
        // The built-in title is hidden so that only the custom toolbar_title text is shown.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val mToggle = toolbar!!.findViewById<ImageView>(R.id.iv_left)
        // MenuSlider needs activity to be set, which onCreate does before calling setToolBar.
        slidingMenu = MenuSlider(activity!!).slidemenu()
        mToggle.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The same icon opens the menu when it is closed and closes it when it is open.
                slidingMenu!!.toggle()
            }
        })
        val backArrow = toolbar!!.findViewById<ImageView>(R.id.iv_left_arrow)
        backArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                // The toolbar arrow behaves exactly like the system Back action.
                onBackPressed()
            }
        })
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * A row opens the chart choice for the file it names.
     */
    override fun onItemClick(itemClick: Any?) {
        // The click payload must be a ValueAddedListPojo or the cast throws, and its id is sent as
        // a string.
        FileListLeanActivity.openLeanFile(activity!!, (itemClick as ValueAddedListPojo).id.toString())
    }

    override fun noRecord() {
        //ignored
    }
}
