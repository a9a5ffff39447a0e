/*
 * Loads the user's scalability criteria from the server, keeps those whose names contain one of
 * five fixed section names, and builds a header row for each with child rows that each carry a
 * score spinner. Each spinner writes its choice straight into its child pojo inside alScalability.
 * That list is the state shared by the fetch and submit paths. On submit, answerScalability
 * serialises the same list, posts it with the user id and service type, and on success moves on to
 * FileListSustainActivity. onCreate must set activity before anything else, because every later
 * step dereferences it with !!.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.Spinner
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.google.gson.Gson
import com.google.gson.reflect.TypeToken

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.pojo.ScalabilityPojo
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.ViewInitialization
import com.torlanor.app.util.Urls

import org.json.JSONArray
import org.json.JSONObject

class FiveSSustainActivity : AppCompatActivity() {

    private var activity: AppCompatActivity? = null
    private var progress: ProgressDialog? = null
    /**
     * Stays null until the GET callback runs, then holds the filtered list, or an empty list on
     * failure. While it is null, the loop in answerScalability throws inside its try block, so the
     * criteria array is sent empty.
     */
    private var alScalability: ArrayList<ScalabilityPojo>? = null
    private var llScalability: LinearLayout? = null
    private var slidingMenu: SlidingMenu? = null
    private var ivRightW: ImageView? = null
    private var ivPrev: ImageView? = null
    private var ivNext: ImageView? = null


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_fives_sustain)
        activity = this
        setToolBar()
        initComponents()
        initListener()
        // Runs last because the callback inflates rows into llScalability, which initComponents
        // assigns.
        getScalability()
    }


    /**
     * Builds one JSON object per criterion with its id, its name and a child_criteria array. Each
     * child entry comes from toJSON(), so the scale_measurement values set by the spinners are
     * carried in it.
     */
    private fun answerScalability() {

        val mJSONArray = JSONArray()
        try {
            for (i in 0 until alScalability!!.size) {
                val mJsonObject = JSONObject()
                mJsonObject.put("criteria_id", alScalability!![i].criteria_id)
                mJsonObject.put("criteria_name", alScalability!![i].criteria_name)
                val childItemList = alScalability!![i].childItemList
                val childArray = JSONArray()
                for (j in 0 until childItemList.size) {
                    val mPojo = childItemList[j]
                    val mChildJson = mPojo!!.toJSON()
                    childArray.put(mChildJson)
                }
                mJsonObject.put("child_criteria", childArray)
                mJSONArray.put(mJsonObject)

            }
        }catch (e:Exception){e.printStackTrace()}

        val map = HashMap<String, String>()
        // The preference is stored as a long, so it is concatenated into a string for the form
        // map.
        map["user_id"] = "" + SPUser.getLong(activity!!, "user_id")

        // This line is outside the try block, so if service_type is missing from preferences the
        // !! throws and is not caught.
        map["service_type"] = SPUser.getString(activity!!, "service_type")!!

        map["criteria"] = mJSONArray.toString()

        // Only a successful response navigates. finish() removes this screen from the back stack,
        // and overridePendingTransition(0, 0) suppresses the transition animation. A failed
        // response leaves the screen as it is.
        NetData(this, supportFragmentManager).request(Urls.ANSWER_SCALABILITY, map, object : NetData.Callback {
            override fun onResult(json: JSONObject?, status: Boolean, msg: String?) {
                if (status) {
                    val intent = Intent(activity, FileListSustainActivity::class.java)
                    startActivity(intent)
                    overridePendingTransition(0, 0)
                    finish()
                }
            }
        })
    }

    private fun getScalability() {
        val map = HashMap<String, String>()
        map["user_id"] = "" + SPUser.getLong(activity!!, "user_id")
        NetData(this, supportFragmentManager).request(Urls.GET_SCALABILITY, map, object : NetData.Callback {
            @SuppressLint("InflateParams")
            override fun onResult(json: JSONObject?, status: Boolean, msg: String?) {
                if (status) {
                    try {
                        val criteriaList = ArrayList<ScalabilityPojo>()

                        // The raw "response" array is parsed into pojos before any filtering. A
                        // missing key makes the !! throw, and the catch below skips building the
                        // rows.
                        alScalability = Gson().fromJson(json!!.optJSONArray("response")!!.toString(), object : TypeToken<List<ScalabilityPojo>>() {}.type)

                        val criteriaNameList = ArrayList<String>()
                        criteriaNameList.add("SAFETY")
                        criteriaNameList.add("REQUIRED ITEMS")
                        criteriaNameList.add("UNWANTED ITEMS")
                        criteriaNameList.add("RED TAG LOCATION")
                        criteriaNameList.add("COMMUNICATION")

                        // Collect the criteria matching each name, in the order of the names above
                        for (criteriaName in criteriaNameList) {
                            alScalability!!.forEach {
                                // Matching is by substring, not equality. A criterion named "RED
                                // TAG LOCATION AREA" matches "RED TAG LOCATION". A name containing
                                // two of the five labels is added twice, and a name containing
                                // none is dropped. The outer loop runs over the names, so the
                                // result follows the five-name order rather than the server order.
                                if (it.criteria_name!!.contains(criteriaName)) {
                                    criteriaList.add(it)
                                }
                            }
                        }

                        // Keep only the matched criteria
                        alScalability = criteriaList

                        // Rows are appended in list order: a criterion's header row, then all of
                        // its child rows, then the next criterion's header.
                        for (i in alScalability!!.indices) {
                            val mView = LayoutInflater.from(activity).inflate(R.layout.row_scalability, null)
                            val mText = mView.findViewById<TextView>(R.id.tv_row_scalability_name)
                            mText.text = alScalability!![i].criteria_name
                            llScalability!!.addView(mView)

                            for (cScalability in alScalability!![i].childItemList) {
                                val mChildView = LayoutInflater.from(activity).inflate(R.layout.row_child_scalability, null)
                                val mChildText = mChildView.findViewById<TextView>(R.id.tv_row_scalability_name)
                                mChildText.text = cScalability!!.sub_scalability_name
                                // Preset to "1", the value at spinner position 0, so a child whose
                                // spinner is never touched still submits a score.
                                cScalability.scale_measurement = "1"

                                val spinner = mChildView.findViewById<Spinner>(R.id.spinner)
                                // Nine choices from 1 to 5 in steps of 0.5. The selected position
                                // indexes this same array, so position 3 stores "2.5".
                                val spinnerList = arrayOf("1", "1.5", "2", "2.5", "3", "3.5", "4", "4.5", "5")
                                val spinnerArrayAdapter = ArrayAdapter<String>(activity!!, android.R.layout.simple_spinner_dropdown_item, spinnerList)
                                spinnerArrayAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item)
                                spinner.adapter = spinnerArrayAdapter
                                spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {

                                    @SuppressLint("SetTextI18n")
                                    override fun onItemSelected(parent: AdapterView<*>?, view: View, position: Int, id: Long) {
                                        val scaleMeasure = spinnerList[position]
                                        cScalability.scale_measurement = scaleMeasure
                                    }

                                    override fun onNothingSelected(parent: AdapterView<*>?) {

                                    }
                                }
                                llScalability!!.addView(mChildView)
                            }
                        }
                    }catch (e:Exception){e.printStackTrace()}
                } else {
                    // With an empty list, a later submit posts an empty criteria array.
                    alScalability = ArrayList()
                }
            }
        })
    }

    // Init Components
    private fun initComponents() {
        AppBase(activity!!, null)
        llScalability = findViewById(R.id.ll_scalability)
        val mViewInit = ViewInitialization(activity!!, this, null)
        mViewInit.getButton(R.id.btn_5s_submit)
        // Kept in a field for this screen; the network calls here do not show or hide it
        // themselves.
        progress = Common.getProgress(activity)
    }

    private fun initListener() {
        // Pressing submit sends whatever scores are currently held in alScalability.
        findViewById<Button>(R.id.btn_5s_submit).setOnClickListener {
            answerScalability()
        }
    }

    /**
     * Wires the custom toolbar: the title text, the menu icon that toggles the sliding menu, the
     * back arrow that calls onBackPressed, and a help link that opens the "5s_sustain" help
     * dialog.
     */
    private fun setToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        val mTvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        mTvTitle.setText(R.string.app_name)

        ivRightW = toolbar.findViewById(R.id.iv_right_arrow_w)
        val ivLeft = toolbar.findViewById<ImageView>(R.id.iv_left)
        // Needs activity to be set, which onCreate does before calling setToolBar.
        val mSlideMenu = MenuSlider(activity!!)
        slidingMenu = mSlideMenu.slidemenu()
        ivLeft.setOnClickListener {
            slidingMenu!!.toggle()
        }

        val ivLeftArrow = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeftArrow.setOnClickListener { onBackPressed() }


        val mTvHelp = toolbar.findViewById<TextView>(R.id.tv_help)
        mTvHelp.visibility = View.VISIBLE
        mTvHelp.setOnClickListener {
            AddActivityDialog.dialogHelp(activity!!, "5s_sustain")
        }

        // The built-in title is hidden because the custom toolbar_title TextView already shows the
        // app name.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }
}
