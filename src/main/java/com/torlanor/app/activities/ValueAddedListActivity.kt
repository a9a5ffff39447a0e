/*
 * Fetches the user's value-added files with a POST to GET_VALUE_ADDED_ACTIVITY_LIST and shows them
 * in a RecyclerView. A tapped row comes back through onItemClick and opens FileListLeanActivity
 * for that file's id. The Next button goes to OperationalValueAddedActivity whether or not the
 * list has loaded. onCreate runs setToolBar, initComponents and initListener, then starts the
 * fetch, which needs the progress dialog that initComponents creates.
 */
package com.torlanor.app.activities

import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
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

class ValueAddedListActivity : AppCompatActivity(), OTTItemClickListener {
    /**
     * Left empty, so the noRecord callback does nothing on this screen.
     */
    override fun noRecord() {
    }

    private lateinit var ivMenu: ImageView
    private lateinit var base: AppBase
    private lateinit var rvValue: RecyclerView
    private lateinit var btnNext: Button
    private var btnChart: Button? = null
    private lateinit var activity: AppCompatActivity
    private var progress: ProgressDialog? = null
    private lateinit var slidingMenu: SlidingMenu
    private lateinit var lManager: LinearLayoutManager
    private lateinit var ivLeft: ImageView
    private lateinit var tvTitle: TextView
    private lateinit var toolbar: Toolbar
    private lateinit var adapter: ValueAddedListAdapter
    /**
     * Filled only by the fetch callbacks: the parsed list on success, an empty list on failure.
     */
    private lateinit var alValue:ArrayList<ValueAddedListPojo>

    /**
     * Sends service_type and user_id from SPUser and hands over the progress dialog, so
     * initComponents must run before this call.
     */
    private fun getValueAddedActivityList() {
        val params = HashMap<String, String>()
        params["service_type"] = SPUser.getString(this@ValueAddedListActivity, "service_type")!!
        params["user_id"] = SPUser.getLong(this@ValueAddedListActivity, "user_id").toString()
        CustomHttpClient(this@ValueAddedListActivity)
                .executeHttp(Urls.GET_VALUE_ADDED_ACTIVITY_LIST, params,
                        progress, object : CustomHttpClient.OnSuccess {
                    override fun onSuccess(response: String?) {
                        try {
                            val jsonObject = JSONObject(response!!)
                            // The reply must hold a "response" array; without one getJSONArray
                            // throws the JSONException caught below.
                            alValue=Gson().fromJson<List<ValueAddedListPojo>>(jsonObject.getJSONArray("response").toString(), object : TypeToken<List<ValueAddedListPojo>>() {}.type) as java.util.ArrayList<ValueAddedListPojo>
                            // This activity is passed in both leading slots; it implements
                            // OTTItemClickListener, and its onItemClick opens the tapped file.
                            adapter= ValueAddedListAdapter(this@ValueAddedListActivity,this@ValueAddedListActivity,alValue)
                            rvValue.adapter=adapter
                            // The adapter and layout manager are both set inside the success path,
                            // so rows appear only after a response parses.
                            lManager= LinearLayoutManager(this@ValueAddedListActivity)
                            rvValue.layoutManager=lManager

                        } catch (e: JSONException){
                            e.printStackTrace()

                        }

                    }
                }, object : CustomHttpClient.OnFailure {
                    override fun onFailure(error: String?) {
                        // On failure the list is emptied but no adapter is attached, so the
                        // RecyclerView stays blank.
                        alValue=ArrayList()

                    }
                }, CustomHttpClient.Method.POST)
    }

    private fun initComponents(){
        base=AppBase(activity, null)
        rvValue=findViewById(R.id.rv_value_added_activty_list)
        btnNext=findViewById(R.id.btn_value_added_activty_list_next)
        // The same dialog is later handed to CustomHttpClient for the fetch.
        progress=Common.getProgress(activity)
    }

    private fun initListener(){
        btnNext.setOnClickListener {
            // Next does not wait for the list and passes no data to the next screen.
            startActivity(Intent(activity,OperationalValueAddedActivity::class.java))
        }
    }

    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        tvTitle = toolbar.findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        ivMenu = toolbar.findViewById(R.id.iv_left)
        ivLeft = toolbar.findViewById(R.id.iv_left_arrow)
        ivLeft.setOnClickListener { onBackPressed() }
        // Built from the activity set in onCreate and toggled by the menu icon.
        slidingMenu = MenuSlider(activity).slidemenu()
        ivMenu.setOnClickListener { slidingMenu.toggle() }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_value_added_activity_list)
        // Must be set before setToolBar and initComponents, which both use it.
        activity = this
        setToolBar()
        initComponents()
        initListener()
        getValueAddedActivityList()

    }

    /**
     * data must be a ValueAddedListPojo; the cast throws for any other type, and its id is passed
     * on as a string.
     */
    override fun onItemClick(data: Any?) {
        // The tapped row names the file whose charts open.
        FileListLeanActivity.openLeanFile(activity, (data as ValueAddedListPojo).id.toString())
    }

}
