/*
 * Collects a from/to date range and a set of activity categories, posts them with the user id and
 * any incoming "data" extra to a compare endpoint, and opens a bar chart screen with the returned
 * array. onCreate sets up the toolbar, then looks up the form widgets, then attaches listeners,
 * and that order is needed because the listeners use views from both earlier steps. Each date
 * picker writes a day-month-year form into its field's text and a year-month-day form into the
 * field's tag. isValid checks the text, while the request sends the tags. Both pickers share and
 * overwrite date_time and the mYear, mMonth and mDay fields.
 */
package com.torlanor.app.activities

import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.Urls

import org.json.JSONObject

import java.util.Calendar

class CompareActivity : AppCompatActivity() {
    private lateinit var activity: AppCompatActivity
    private lateinit var base: AppBase
    /**
     * Holds the most recently picked date from either picker, in day-month-year form. It is only
     * written here and never read back.
     */
    var date_time: String = ""
    /**
     * These hold today's date as the picker's starting selection. mMonth is 0-based, as Calendar
     * returns it.
     */
    var mYear: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0

    private lateinit var etFromDate: EditText
    private lateinit var etTODate: EditText
    private lateinit var cbValueAdded: CheckBox
    private lateinit var cbNonValueAdded: CheckBox
    private lateinit var cbOperational: CheckBox
    private lateinit var cbUnsafe: CheckBox
    private lateinit var cbErgonomic: CheckBox
    private lateinit var cbFiveSObsevation: CheckBox
    private lateinit var btnSubmit: Button
    private lateinit var btnCancel: Button
    private lateinit var ivRightW: ImageView

    /**
     * Holds the starting intent's extras, which stay null when the screen is opened without any.
     */
    private var bundle: Bundle? = null

    private lateinit var toolbar: Toolbar
    private lateinit var tvTitle: TextView
    private lateinit var slidingMenu: SlidingMenu
    private lateinit var progress: ProgressDialog

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_compare)
        activity = this
        // This must run before initListener, which reads the lateinit ivRightW assigned here.
        // Swapping the calls would throw UninitializedPropertyAccessException.
        setToolBar()
        initComponents()
        initListener()
    }

    private fun initComponents() {
        base = AppBase(activity, null)
        progress = Common.getProgress(activity)

        etFromDate = base.getEditText(R.id.et_compare_activity_from_date)
        etTODate = base.getEditText(R.id.et_compare_activity_to_date)
        cbValueAdded = base.getCheckBox(R.id.cb_compare_activity_vaa)
        cbNonValueAdded = base.getCheckBox(R.id.cb_compare_activity_nva)
        cbOperational = base.getCheckBox(R.id.cb_compare_activity_oaa)
        cbUnsafe = base.getCheckBox(R.id.cb_compare_activity_uoa)
        cbFiveSObsevation = base.getCheckBox(R.id.cb_compare_activity_foa)
        cbErgonomic = base.getCheckBox(R.id.cb_compare_activity_erg)
        btnSubmit = base.getButton(R.id.btn_compare_activity_submit)
        btnCancel = base.getButton(R.id.btn_compare_activity_cancel)
        bundle = intent.extras
    }

    private fun initListener() {
        etFromDate.setOnClickListener { datePicker() }
        etTODate.setOnClickListener { selectToDate() }
        btnSubmit.setOnClickListener { getActivityCompare() }
        // The toolbar's right arrow submits exactly like the Submit button, so both pass through
        // the same validation.
        ivRightW.setOnClickListener { getActivityCompare() }
        btnCancel.setOnClickListener { finish() }
    }

    private fun setToolBar() {
        toolbar = findViewById<View>(R.id.app_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        tvTitle = toolbar.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(toolbar)
        tvTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        ivRightW = toolbar.findViewById<View>(R.id.iv_right_arrow_w) as ImageView
        val ivLeft = toolbar.findViewById<View>(R.id.iv_left) as ImageView
        // Uses activity, so it depends on the assignment in onCreate having run first.
        slidingMenu = MenuSlider(activity).slidemenu()
        ivLeft.setOnClickListener { slidingMenu.toggle() }
        val ivLeftArrow = toolbar.findViewById<View>(R.id.iv_left_arrow) as ImageView

        ivLeftArrow.setOnClickListener { onBackPressed() }
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    /**
     * Opens on today's date. The listener adds 1 to the 0-based month and does no zero padding, so
     * picking 5 March 2024 gives the text "5-3-2024" and the tag "2024-3-5".
     */
    private fun datePicker() {
        val c: Calendar = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)


        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                date_time = dayOfMonth.toString() + "-" + (monthOfYear + 1) + "-" + year
                etFromDate.setText(date_time)
                etFromDate.setTag("${year}-${monthOfYear + 1}-${dayOfMonth}")
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
    }


    /**
     * Only emptiness is tested. The trim predicate drops every char up to and including space, and
     * when both fields are empty only the from-date error is shown.
     */
    private fun isValid(): Boolean {
        if (etFromDate.getText().toString().trim { it <= ' ' }.isEmpty()) {
            Common.showError(
                activity,
                resources.getString(R.string.please_select_from_date)
            )
            return false
        } else if (etTODate.getText().toString().trim { it <= ' ' }.isEmpty()) {
            Common.showError(activity, resources.getString(R.string.please_select_to_date))
            return false
        }
        return true
    }

    /**
     * Works like datePicker but fills the to-date field, so the same text and tag formats apply.
     */
    private fun selectToDate() {
        val c: Calendar = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)


        val datePickerDialog = DatePickerDialog(
            this,
            DatePickerDialog.OnDateSetListener { view, year, monthOfYear, dayOfMonth ->
                date_time = dayOfMonth.toString() + "-" + (monthOfYear + 1) + "-" + year
                etTODate.setText(date_time)
                etTODate.setTag("${year}-${monthOfYear + 1}-${dayOfMonth}")
            }, mYear, mMonth, mDay
        )
        datePickerDialog.show()
    }

    /**
     * Sends the choice to the compare endpoint, whose list of files the chart screen draws. The
     * side menu starts this screen without extras; a missing "data" key becomes the text "null"
     * through the string template.
     */
    private fun getActivityCompare() {
        // Stops before anything is built when a date is missing. The error itself is shown by
        // isValid.
        if (!isValid()) return
        val hashMap: HashMap<String, String> = hashMapOf()
        // The stored id is sent as its decimal text.
        hashMap.put("user_id", SPUser.getLong(activity, "user_id").toString())
        hashMap.put("selectedFiles", "${bundle?.get("data")}")
        // These send the tags set by the pickers, not the visible day-first text. Each picker sets
        // a field's text and tag together.
        hashMap.put("from_date", "${etFromDate.tag}")
        hashMap.put("to_date", "${etTODate.tag}")
        // This becomes true once any category box is checked, and it alone decides whether the
        // request is sent.
        var status = false
        try {
            // Only checked categories get a key, each with the value "Yes". For example, with
            // value added and ergonomic checked the object holds
            // {"value_added":"Yes","ergonomic":"Yes"}, and key order is not guaranteed.
            val jObj = JSONObject()
            if (cbValueAdded.isChecked) {
                jObj.put("value_added", "Yes")
                status = true
            }
            if (cbNonValueAdded.isChecked) {
                jObj.put("non_value_screen", "Yes")
                status = true
            }
            if (cbOperational.isChecked) {
                jObj.put("operational", "Yes")
                status = true
            }
            if (cbUnsafe.isChecked) {
                jObj.put("unsafeobervation", "Yes")
                status = true
            }
            if (cbErgonomic.isChecked) {
                jObj.put("ergonomic", "Yes")
                status = true
            }
            if (cbFiveSObsevation.isChecked) {
                jObj.put("sobservations", "Yes")
                status = true
            }

            // The template inserts the object's JSON text into the form map.
            hashMap.put("checked", "${jObj}")
        } catch (e: Exception) {
            e.printStackTrace()
        }
        // Posts the map with the progress dialog. On success it parses the reply, takes its
        // "response" array and passes that array's JSON text to MultiBarChartActivity under the
        // "data" key.
        if (status) CustomHttpClient(activity).executeHttp(Urls.GET_COMPARE_ACTIVITY, hashMap, progress, object : CustomHttpClient.OnSuccess {
            override fun onSuccess(response: String?) = startActivity(
                Intent(activity, MultiBarChartActivity::class.java).putExtra(
                    "data",
                    JSONObject(response!!).optJSONArray("response")!!.toString()
                )
            )
        }, null, CustomHttpClient.Method.POST)
        else Toast.makeText(activity, "Select Activities", Toast.LENGTH_SHORT).show()
    }

}
