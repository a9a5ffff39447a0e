/*
 * Shows the dated entries that the server returns for the stored user and service type, and opens
 * RadarChartActivity for the one tapped. onCreate sets up the toolbar, finds the RecyclerView and
 * then sends the request. On success the parsed list goes to a ScalabilityDateListAdapter, with
 * this activity as its click listener, and a vertical LinearLayoutManager is attached. On failure
 * the list is set empty and no adapter is attached.
 */
package com.torlanor.app.activities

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

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.adapter.ScalabilityDateListAdapter
import com.torlanor.app.pojo.ScalabilityDatePojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.OTTItemClickListener
import com.torlanor.app.util.Urls

import java.util.ArrayList
import java.util.HashMap

import org.json.JSONObject

class FileListSustainActivity : AppCompatActivity(), OTTItemClickListener {

    /**
     * Assigned to this first in onCreate. setToolBar and getDate both dereference it with !!, so
     * they must run after that assignment.
     */
    private var activity: AppCompatActivity?=null
    private var slidingMenu: SlidingMenu?=null
    private var alValue: ArrayList<ScalabilityDatePojo>?=null
    private var rvValue: RecyclerView?=null
    private var adapter: ScalabilityDateListAdapter?=null
    private var lManager: LinearLayoutManager?=null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_file_list_sustain)
        activity = this
        setToolBar()
        initComponents()
        getDate()
    }

    private fun getDate() {
        val data: MutableMap<String, String> = HashMap()
        // The stored Long user id is sent as a string. The "" prefix does not change the value.
        data["user_id"] ="" + SPUser.getLong(activity!!, "user_id").toString()
        // service_type must already be stored in preferences. A missing value makes !! throw.
        data["service_type"] = SPUser.getString(activity!!, "service_type")!!
        NetData(this, supportFragmentManager).request(Urls.GET_SCALABILITY_DATE, data,
            object : NetData.Callback {
                override fun onResult(response: JSONObject?, status: Boolean, msg: String?) {

                    if (status) {
                        // The "response" array is parsed into the list that backs the adapter. The
                        // adapter and layout manager are attached only here.
                        alValue = Gson().fromJson(response?.optJSONArray("response")!!.toString(),
                            object : TypeToken<List<ScalabilityDatePojo?>?>() {}.type)
                        adapter = ScalabilityDateListAdapter(activity!!, this@FileListSustainActivity, alValue!!)
                        rvValue!!.adapter = adapter
                        lManager = LinearLayoutManager(activity)
                        rvValue!!.layoutManager = lManager
                    } else {
                        // On failure the RecyclerView keeps no adapter, so the screen shows no
                        // entries.
                        alValue = ArrayList<ScalabilityDatePojo>()
                    }
                }
            })
    }

    /**
     * Part of OTTItemClickListener. This screen takes no action when there are no records.
     */
    override fun noRecord() {

    }

    /**
     * obj must be a ScalabilityDatePojo. The chart screen gets its file name under "file_name" and
     * its created date under "date".
     */
    override fun onItemClick(obj: Any?) {
        val pojo = obj as ScalabilityDatePojo
        val intent = Intent(activity, RadarChartActivity::class.java)
        intent.putExtra("file_name", pojo.file_name)
        intent.putExtra("date", pojo.created_date)
        startActivity(intent)
    }

    private fun setToolBar() {

        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        toolbarTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val ivLeft = toolbar.findViewById<ImageView>(R.id.iv_left)
        // MenuSlider receives the activity field, which onCreate sets before it calls setToolBar.
        slidingMenu = MenuSlider(activity!!).slidemenu()
        ivLeft.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                slidingMenu!!.toggle()
            }
        })
        val ivLeftArrow = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeftArrow.setOnClickListener(object : View.OnClickListener {
            override fun onClick(v: View) {
                onBackPressed()
            }
        })
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    private fun initComponents(){
        // Keeps the RecyclerView so the request callback can attach the adapter to it later.
        rvValue = findViewById<RecyclerView>(R.id.rv_scalability_date_list)
    }

}
