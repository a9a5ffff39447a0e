/*
 * Lists observations for the stored service type and user, and passes taps on a row to the lean
 * file screen. onCreate runs in a fixed order: toolbar, views and progress dialog, Next button,
 * then the network fetch, which needs both the RecyclerView and the progress dialog to exist.
 * getObservationList posts the service type and user id through CustomHttpClient. On success it
 * maps the "response" array to ObervationListPojo items and attaches a new adapter that reports
 * clicks back to this activity. The Next button always opens ErgonomicActivity, whether or not the
 * list has loaded.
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

import com.torlanor.app.R
import com.torlanor.app.adapter.ObservationListAdapter
import com.torlanor.app.pojo.ObervationListPojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.OTTItemClickListener
import com.torlanor.app.util.Urls

import com.google.gson.reflect.TypeToken

import org.json.JSONException
import org.json.JSONObject

class FiveSObservationListActivity : AppCompatActivity(),OTTItemClickListener {
    private var progress: ProgressDialog? = null
    private var activity: AppCompatActivity? = null
    private var alValue: ArrayList<ObervationListPojo>? = null
    private var lManager: LinearLayoutManager? = null
    private var rvValue: RecyclerView? = null
    private var adapter: ObservationListAdapter? = null
    private var btnNext: Button? = null
    private var toolbar: Toolbar? = null
    private var tvTitle: TextView? = null
    private var slidingMenu: SlidingMenu? = null
    private var base: AppBase? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_obervation_list)
        // Must be set before setToolBar, because the slide menu is built from it.
        activity = this
        setToolBar()
        initComponents()
        initListener()
        getObservationList()
    }

    private fun initComponents() {
        base = AppBase(activity!!, null)
        rvValue = findViewById<View>(R.id.rv_obervation_list) as RecyclerView
        btnNext = findViewById<View>(R.id.btn_obervation_list_next) as Button
        // Created here so the fetch started later in onCreate can pass it to the HTTP client.
        progress = Common.getProgress(activity)
    }


    private fun initListener() {
        btnNext!!.setOnClickListener { startActivity(Intent(activity, ErgonomicActivity::class.java))    }
    }

    /**
     * Add tool bar to activity and assign click listeners if available
     */
    private fun setToolBar() {
        toolbar = findViewById<View>(R.id.app_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        tvTitle = toolbar!!.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(toolbar)
        tvTitle!!.setText(R.string.app_name)
        // The default title is hidden so only the custom toolbar_title text shows.
        supportActionBar!!.setDisplayShowTitleEnabled(false)


        val ivMenu = toolbar!!.findViewById<View>(R.id.iv_left) as ImageView
        slidingMenu = MenuSlider(activity!!).slidemenu()

        //image left menu
        ivMenu.setOnClickListener { slidingMenu!!.toggle() }

        val ivLeft = toolbar!!.findViewById<View>(R.id.iv_left_arrow) as ImageView


        ivLeft.setOnClickListener { onBackPressed() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }


    /*API responsible for retrieving list of 5s observations*/
    private fun getObservationList() {
        val map = HashMap<String, String>()
        // A missing service type throws here, before any request is made.
        map["service_type"] = SPUser.getString(activity!!,"service_type")!!
        map["user_id"] = SPUser.getLong(activity!!,"user_id").toString()+""
        val httpClient = CustomHttpClient(activity!!)
        httpClient.executeHttp(Urls.GET_5S_OBERVATION_LIST, map, progress, object : CustomHttpClient.OnSuccess {
            override fun onSuccess(response: String?) {
                try {
                    val jsonObject = JSONObject(response!!)
                    val gson = Gson()
                    val item = jsonObject.getJSONArray("response")
                    // The TypeToken keeps the element type, so Gson builds ObervationListPojo
                    // items rather than generic maps.
                    alValue = gson.fromJson(item.toString(), object : TypeToken<List<ObervationListPojo>>() {

                    }.type)

                    // Passing this activity as the listener routes row clicks to onItemClick and
                    // empty results to noRecord.
                    adapter = ObservationListAdapter(activity!!, this@FiveSObservationListActivity,alValue!!)
                    rvValue!!.adapter = adapter
                    // The layout manager is attached after the adapter, on each successful load.
                    lManager = LinearLayoutManager(activity)
                    rvValue!!.layoutManager = lManager
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }

        }, object : CustomHttpClient.OnFailure {
            override fun onFailure(response: String?) {
                // No adapter is attached on failure, so the list area stays blank.
                alValue = ArrayList()
            }
        }, CustomHttpClient.Method.POST)
    }

    /**
     * Rows are expected to be ObervationListPojo; any other item type throws a ClassCastException
     * here.
     */
    override fun onItemClick(item: Any?) {
            // A row opens the chart choice for the file it names.
            FileListLeanActivity.openLeanFile(activity!!, (item as ObervationListPojo).id.toString())
    }

    /**
     * An empty result triggers no action on this screen.
     */
    override fun noRecord() {}

}
