/*
 * Shows the unsafe observations the server returns for the stored user and service type, and lets
 * the user open one or go on to the 5S observation screen. onCreate runs toolbar setup, view
 * lookup, listener wiring and then the request, in that order, because the request needs progress
 * and rvValue from initComponents and the listener needs btnNext. The POST goes through
 * CustomHttpClient with the progress dialog. On success the "response" array is parsed by Gson
 * into alValue and bound to the RecyclerView, and the adapter reports taps back through
 * onItemClick. On failure alValue becomes an empty list and the RecyclerView is left untouched.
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
import com.torlanor.app.adapter.UnsafeObservationListAdapter
import com.torlanor.app.pojo.UnsafeObervationListPojo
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

class UnsafeObservationListActivity : androidx.appcompat.app.AppCompatActivity(), OTTItemClickListener {
    private var activity: androidx.appcompat.app.AppCompatActivity? = null

    private var slidingMenu: SlidingMenu? = null
    private var base: AppBase? = null

    private var toolbar: Toolbar? = null
    private var tvTitle: TextView? = null
    private var ivLeft: ImageView? = null
    private var lManager: LinearLayoutManager? = null
    private var alValue: java.util.ArrayList<UnsafeObervationListPojo>? = null
    private var adapter: UnsafeObservationListAdapter? = null
    private var progress: ProgressDialog? = null
    private var rvValue: RecyclerView? = null
    private var btnNext: Button? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_unsafe_obervation_list)
        this.activity = this

        setToolBar()
        initComponents()
        initListener()
        getUnsafeObservationList()
    }

    private fun getUnsafeObservationList() {

        // The request body holds the service_type and user_id values saved in SPUser preferences,
        // with user_id sent as a decimal string (for example 42L becomes "42"). The !! on
        // service_type throws if that preference returns null.
        val params: HashMap<*, *> = object : HashMap<Any, Any?>() {


            init {
                put("service_type", SPUser.getString(activity!!, "service_type")!!)
                put("user_id", "" + SPUser.getLong(activity!!, "user_id"))
            }

        }
        CustomHttpClient(activity!!).executeHttp(Urls.GET_UNSAFE_OBERVATION_LIST, params, progress, object : CustomHttpClient.OnSuccess {
            override fun onSuccess(response: String) {
                try {
                    val jsonAllData = JSONObject(response)

                    // Only the "response" array is read. If that key is missing or is not an
                    // array, getJSONArray throws JSONException, which is caught below, so no
                    // adapter is attached.
                    alValue = Gson().fromJson<ArrayList<UnsafeObervationListPojo>>(jsonAllData.getJSONArray("response").toString(), object : TypeToken<List<UnsafeObervationListPojo>>() {}.type)

                    // The activity passes itself as the click listener, so item taps arrive in
                    // onItemClick.
                    adapter = UnsafeObservationListAdapter(activity!!, this@UnsafeObservationListActivity, alValue!!)
                    rvValue!!.adapter = adapter
                    // Each successful load creates a new vertical LinearLayoutManager for the
                    // list.
                    lManager = LinearLayoutManager(activity)
                    rvValue!!.layoutManager = lManager
                } catch (e: JSONException) {
                    e.printStackTrace()
                }

            }
        }, object : CustomHttpClient.OnFailure {
            override fun onFailure(errorMsg: String) {
                alValue = java.util.ArrayList()

            }
        }, CustomHttpClient.Method.POST)
    }

    private fun initComponents() {

        base = AppBase(activity!!, null)
        rvValue = findViewById<View>(R.id.rv_unsafe_obervation_list) as RecyclerView
        btnNext = findViewById<View>(R.id.btn_unsafe_obervation_list_next) as Button
        // The dialog is created here so that the HTTP call in getUnsafeObservationList can show
        // it.
        progress = Common.getProgress(activity)
    }

    private fun initListener() {
        btnNext!!.setOnClickListener {


            // This activity is not finished when the next one starts, so pressing back returns
            // here.
            startActivity(Intent(activity, FiveSObservationActivity::class.java))

        }
    }

    private fun setToolBar() {
        toolbar = findViewById<View>(R.id.app_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        tvTitle = toolbar!!.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(toolbar)
        tvTitle!!.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val ivLeftMenu = toolbar!!.findViewById<View>(R.id.iv_left) as ImageView
        // The menu built here is toggled by the left toolbar icon, while the arrow icon below acts
        // as back.
        slidingMenu = MenuSlider(activity!!).slidemenu()
        ivLeftMenu.setOnClickListener { slidingMenu!!.toggle() }

        ivLeft = toolbar!!.findViewById<View>(R.id.iv_left_arrow) as ImageView
        ivLeft!!.setOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setDisplayShowTitleEnabled(false)

    }

    /**
     * An item opens the chart choice for the file it names.
     */
    override fun onItemClick(item: Any?) {

        // The cast requires every item from the adapter to be an UnsafeObervationListPojo; any
        // other type throws ClassCastException. The id is passed on as a string.
        FileListLeanActivity.openLeanFile(activity!!, (item as UnsafeObervationListPojo).id.toString())
    }

    override fun noRecord() {

    }
}
