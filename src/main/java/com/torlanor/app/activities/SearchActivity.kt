/*
 * Lists the services of the user's stored service type and filters them as the user types.
 * onCreate sets up the toolbar and views, attaches the text watcher, then posts service_type and
 * user_id. On success, the "response" array replaces alService and is shown through a
 * ServiceAdapter with a vertical linear layout. Every edit to the search box rebuilds the shown
 * list from alService by case-insensitive substring match on service_name. Tapping any item opens
 * ProcessActivity.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.text.Editable
import android.text.TextWatcher
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.google.gson.Gson

import com.torlanor.app.R
import com.torlanor.app.adapter.ServiceAdapter
import com.torlanor.app.pojo.ServicePojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.OTTItemClickListener
import com.torlanor.app.util.Urls

import org.json.JSONException
import org.json.JSONObject

import java.util.Locale

class SearchActivity : AppCompatActivity(), OTTItemClickListener {
    private lateinit var progress: ProgressDialog
    private lateinit var activity: Activity
    private lateinit var toolbar: Toolbar
    private lateinit var tvTitle: TextView
    private lateinit var base: AppBase
    private lateinit var etSearch: EditText
    private lateinit var rvServices: RecyclerView
    /**
     * Full unfiltered list from the last successful fetch; it is empty before then and after a
     * failure, so every search returns nothing in those cases.
     */
    private lateinit var alService: ArrayList<ServicePojo>
    private var lManager: LinearLayoutManager? = null
    var searchedList: List<ServicePojo> = ArrayList()
    private lateinit var adapter: ServiceAdapter

    /**
     * service_type must already be stored in preferences, or the !! throws.
     */
    private fun getServices() {

        val data = HashMap<String, String>()

        val serviceType = SPUser.getString(activity, "service_type")
        data["service_type"] = serviceType!!
        data["user_id"] = "" + SPUser.getLong(activity, "user_id").toString()


        // The progress dialog is handed to the client together with the success and failure
        // callbacks; the request is sent as POST.
        CustomHttpClient(activity).executeHttp(Urls.GET_SERVICES, data,
            progress, object : CustomHttpClient.OnSuccess {
                override fun onSuccess(result: String?) {
                    try {
                        // Expects a non-null body; one without a "response" array is only logged.
                        JSONObject(result!!).apply {

                            alService = Gson().fromJson(
                                getJSONArray("response").toString(),
                                ServiceListType().type
                            )

                            // The adapter gets this activity as its click listener, so taps reach
                            // onItemClick.
                            adapter = ServiceAdapter(activity, this@SearchActivity,
                                alService
                            )
                            rvServices.adapter = adapter

                            // The layout manager is attached only here, after a successful load.
                            lManager = LinearLayoutManager(activity)
                            rvServices.layoutManager = lManager
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }
                }
            }, object : CustomHttpClient.OnFailure {
                // Empties the list so that later searches find nothing, then shows the message
                // passed to the failure callback.
                override fun onFailure(result: String?) {
                    alService =  ArrayList()
                    Toast.makeText(activity, result, Toast.LENGTH_SHORT).show()
                }
            },
            CustomHttpClient.Method.POST
        )
    }

    /**
     * Ignores which item was tapped; every tap starts ProcessActivity.
     */
    override fun onItemClick(item: Any?) {
        startActivity(Intent(activity, ProcessActivity::class.java))
    }

    override fun noRecord() {
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_search)
        activity = this

        setToolBar()

        // Order matters: initComponents creates etSearch, progress and alService, which
        // initListener and getServices use.
        initComponents()
        initListener()
        getServices()
    }

    private fun initComponents() {
        base = AppBase(activity, null)
        rvServices = findViewById(R.id.rv_search_menufecture)
        etSearch = base.getEditText(R.id.et_search_service)
        progress = Common.getProgress(activity)
        alService = ArrayList()
    }

    private fun initListener() {
        etSearch.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                charSequence: CharSequence,
                start: Int,
                count: Int,
                after: Int
            ) {
            }

            override fun onTextChanged(
                charSequence: CharSequence,
                start: Int,
                before: Int,
                count: Int
            ) {
            }

            // Filters again after every edit, using the box's full current text.
            override fun afterTextChanged(editable: Editable) {
                searchForText(etSearch.text.toString())
            }
        })
    }

    /**
     * Keeps, in original order, the items whose lower-cased service_name contains the lower-cased
     * query. An empty query keeps all of them, since every string contains "". For example, "car"
     * matches both "Car Wash" and "Scar Repair". Each call installs a new adapter rather than
     * updating the old one, and service_name must be non-null.
     */
    @SuppressLint("DefaultLocale")
    private fun searchForText(text: String) {
        val queryForMatching = text.lowercase(Locale.getDefault())
        val searchList = ArrayList<ServicePojo>()
        for (i in alService.indices) {
            val tempName = alService[i].service_name!!.lowercase(Locale.getDefault())
            if (tempName.contains(queryForMatching)) {
                searchList.add(alService[i])
            }
        }


        rvServices.adapter = ServiceAdapter(activity, this, searchList)
    }

    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)


        tvTitle = toolbar.findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle.setText(R.string.app_name)

        // The title is shown through toolbar_title, so the action bar's own title is hidden.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }
}
