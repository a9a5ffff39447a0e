/*
 * Collects an observation's name and place, checks them against the pair saved through SPData
 * under "observation_name" and "observation_place", and opens ValueAddedActivity once they are
 * accepted. initComponents fills the fields from the saved pair when a name is stored. The Next
 * button and the toolbar's right arrow both run isValid and then onNext. When isValid finds the
 * fields empty or different from the saved pair, it opens dialogAlert instead, and that dialog's
 * OK saves the fields and starts the next screen itself. Tapping the time field opens a date
 * picker and then a time picker, and writes their combined text into that field.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.app.Activity
import android.app.DatePickerDialog
import android.app.ProgressDialog
import android.app.TimePickerDialog
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.Button
import android.widget.CheckBox
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import android.widget.TimePicker

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.R
import com.torlanor.app.preference.SPData
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common

import java.util.Calendar

class ProcessActivity : AppCompatActivity() {

    private lateinit var etWhoDoes: EditText
    private lateinit var etLocation: EditText
    private lateinit var etCycleTime: EditText
    private lateinit var base: AppBase
    private lateinit var btnNext: Button
    private lateinit var context: Context
    private lateinit var activity: Activity
    private lateinit var toolbar: Toolbar
    private lateinit var tvTitle: TextView
    private lateinit var progress: ProgressDialog
    private lateinit var cbLocation: CheckBox
    private lateinit var cbCycleTime: CheckBox
    private lateinit var etSelectTime: EditText
    private lateinit var etSelectDate: EditText
    private lateinit var etSelectMonth: EditText
    /**
     * Set to true once a time picker is shown and back to false when a time is set or the dialog
     * is dismissed, so timePicker returns early while one is already open.
     */
    private var isTimePickerShowing = false
    private var slidingMenu: SlidingMenu? = null
    private lateinit var ivRightW: ImageView
    /**
     * Picker defaults taken from Calendar; mMonth is zero-based, as Calendar.MONTH is.
     */
    var mYear: Int = 0
    var mMonth: Int = 0
    var mDay: Int = 0
    var mHour: Int = 0
    var mMinute: Int = 0

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_process)
        context = this
        activity = this
        setToolBar()
        // setToolBar must run before initListener because it assigns ivRightW, and initComponents
        // must run before it because the listeners use the fields; otherwise the lateinit access
        // throws UninitializedPropertyAccessException.
        initComponents()
        initListener()
    }

    /**
     * Holds the "day-month-year" text from the last date picked, read later by the time picker's
     * listener.
     */
    var date_time = ""
    private fun datePicker() {
        val c = Calendar.getInstance()
        mYear = c.get(Calendar.YEAR)
        mMonth = c.get(Calendar.MONTH)
        mDay = c.get(Calendar.DAY_OF_MONTH)

        val datePickerDialog = DatePickerDialog(this, object : DatePickerDialog.OnDateSetListener {
            @SuppressLint("SetTextI18n")
            override fun onDateSet(view: DatePicker, year: Int, monthOfYear: Int, dayOfMonth: Int) {
                // The picker's month is zero-based, so one is added: monthOfYear 0 is written as
                // "1".
                date_time = dayOfMonth.toString() + "-" + (monthOfYear + 1) + "-" + year
                // The time picker opens only after a date is set; cancelling the date dialog
                // leaves the field unchanged.
                timePicker()
            }
        }, mYear, mMonth, mDay)
        datePickerDialog.show()
    }

    @SuppressLint("SetTextI18n", "InflateParams")
    private fun dialogAlert(isSwitch: Boolean, oldName: String?, oldLocation: String?) {
        val bool = booleanArrayOf(false)
        val alertDialog = AlertDialog.Builder(context)
        val view =
            LayoutInflater.from(context).inflate(R.layout.dialog_process_activity, null)
        alertDialog.setView(view)
        alertDialog.setCancelable(false)
        val dialogCreate = alertDialog.create()

        // isSwitch is true when the typed pair differs from the saved one, so the user is asked to
        // confirm a new activity; false means a field was empty, so the saved pair is offered for
        // reuse.
        if (isSwitch) {
            val hint = view.findViewById<TextView>(R.id.txt_hint)
            hint.text = "Your previous Physical Activity is"
            val name = view.findViewById<TextView>(R.id.txt_hint_1)
            name.text = "Make sure you want to start with new Physical Activity?"
            name.visibility = View.VISIBLE
        } else {
            val hint = view.findViewById<TextView>(R.id.txt_hint)
            hint.text = "Would you like to continue with existing Physical Activity?"
        }

        val name = view.findViewById<TextView>(R.id.tv_obv_name)
        name.text = oldName
        val location = view.findViewById<TextView>(R.id.tv_obv_location)
        location.text = oldLocation

        val tvOk = view.findViewById<TextView>(R.id.tv_save_activity_dialog_ok)
        val tvCancel = view.findViewById<TextView>(R.id.tv_save_activity_dialog_cancel)
        if (isSwitch) {
            tvOk.text = "Yes"
        }

        tvCancel.setOnClickListener(object : View.OnClickListener {

            override fun onClick(v: View) {
                bool[0] = false
                dialogCreate.dismiss()
            }
        })

        tvOk.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("CommitPrefEdits")
            override fun onClick(v: View) {
                // Only the continue case copies the saved pair back into the fields; the switch
                // case keeps what was typed. This path needs both old values to be non-null,
                // because !! throws a NullPointerException otherwise.
                if (!isSwitch) {
                    etWhoDoes.setText(oldName)
                    etWhoDoes.setSelection(oldName!!.length)
                    etLocation.setText(oldLocation)
                    etLocation.setSelection(oldLocation!!.length)
                }
                bool[0] = true
                dialogCreate.dismiss()
                // Whichever case applies, the fields now become the saved pair, so a later check
                // in isValid matches them and opens no dialog.
                SPData.setString(activity, "observation_name", etWhoDoes.text.toString())
                SPData.setString(activity, "observation_place", etLocation.text.toString())
                startActivity(Intent(this@ProcessActivity, ValueAddedActivity::class.java))
            }
        })
        dialogCreate.show()
    }

    private fun hideSoftKeyboard() {
        val inputMethodManager = getSystemService(AppCompatActivity.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hide only while text input is active and some view has focus
        if (inputMethodManager.isAcceptingText) {
            currentFocus?.let {
                inputMethodManager.hideSoftInputFromWindow(it.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
            }
        }
    }

    private fun initComponents() {
        base = AppBase(activity, null)
        etWhoDoes = base.getEditText(R.id.et_process_what)
        etLocation = base.getEditText(R.id.et_process_loction)
        etSelectTime = base.getEditText(R.id.et_process_select_time)
        cbLocation = base.getCheckBox(R.id.et_process_location)
        cbCycleTime = base.getCheckBox(R.id.et_process_cycle_time)
        btnNext = base.getButton(R.id.btn_search_next)
        progress = Common.getProgress(activity)
        val oldName = SPData.getString(activity, "observation_name")
        val oldLocation = SPData.getString(activity, "observation_place")
        // The fields are filled only when a saved name exists, and each cursor is placed at the
        // end of its text; the !! operators require SPData to return non-null strings.
        if (oldName!!.isNotEmpty()) {
            etWhoDoes.setText(oldName)
            etWhoDoes.setSelection(oldName.length)
            etLocation.setText(oldLocation)
            etLocation.setSelection(oldLocation!!.length)
        }
    }

    private fun initListener() {

        etSelectTime.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                datePicker()
            }
        })

        btnNext.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                hideSoftKeyboard()
                if (isValid()) {
                    onNext()
                }
            }
        })

        // ivRightW was found in setToolBar, so it does the same work as the Next button, except
        // that it does not hide the keyboard.
        ivRightW.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View) {
                if (isValid()) {
                    onNext()
                }
            }
        })
    }

    /**
     * With no saved name, both trimmed fields must be non-empty, and a message names the first one
     * that is blank. With a saved name, the untrimmed fields must equal the saved pair exactly; a
     * mismatch opens dialogAlert(true) and an empty field opens dialogAlert(false). It returns
     * false whenever a dialog is shown, so moving on is then left to the dialog.
     */
    private fun isValid(): Boolean {
        val oldName = SPData.getString(activity, "observation_name")
        val oldLocation = SPData.getString(activity, "observation_place")
        if (oldName == "") {
            // The trim predicate removes every character up to and including the space, which
            // covers ASCII control characters.
            val whoDoes = etWhoDoes.text.toString().trim { it <= ' ' }
            if (whoDoes == "") {
                AddActivityDialog.dialogMessage(activity, resources.getString(R.string.enter_name_of_observation))
            } else {
                val place = etLocation.text.toString().trim { it <= ' ' }
                if (place == "") {
                    AddActivityDialog.dialogMessage(activity, resources.getString(R.string.enter_place_of_observation))
                } else {
                    return true
                }
            }
            return false
        } else {
            val whoDoes = etWhoDoes.text.toString()
            val place = etLocation.text.toString()

            if (whoDoes != "" && place != "") {
                if (whoDoes != "" && place != "") {
                    if (oldName == whoDoes && oldLocation == place) {
                        return true
                    } else {
                        dialogAlert(true, oldName, oldLocation)
                    }
                }

            }else{
                dialogAlert(false, oldName, oldLocation)
            }
            return false
        }
    }

    private fun onNext() {
        // isValid shows nothing when it returns true, so checking again here after a passing check
        // only repeats that result.
        if (isValid()) {
            // Saving the typed pair makes it the stored pair for the next visit to this screen.
            SPData.setString(activity, "observation_name", etWhoDoes.text.toString())
            SPData.setString(activity, "observation_place", etLocation.text.toString())
            startActivity(Intent(this, ValueAddedActivity::class.java))
        }

    }

    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        tvTitle = toolbar.findViewById(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle.setText(R.string.app_name)
        ivRightW = toolbar.findViewById(R.id.iv_right_arrow_w)
        // Hides iv_left and shows the left arrow, which acts as back navigation.
        toolbar.findViewById<ImageView>(R.id.iv_left).visibility = View.GONE
        val ivLeftArrow = toolbar.findViewById<ImageView>(R.id.iv_left_arrow)
        ivLeftArrow.visibility = View.VISIBLE
        ivLeftArrow.setOnClickListener(object : View.OnClickListener {
            @SuppressLint("NewApi")
            override fun onClick(view: View?) {
                onBackPressed()
            }
        })
        // The title is shown through tvTitle, so the action bar's own title is turned off.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }

    @SuppressLint("SetTextI18n")
    private fun timePicker() {

        // Guards against a second time picker if a date is set again while one is still open.
        if (isTimePickerShowing) {
            return
        }

        // Process to get Current Time
        val c = Calendar.getInstance()
        mHour = c.get(Calendar.HOUR_OF_DAY)
        mMinute = c.get(Calendar.MINUTE)

        // Launch Time Picker Dialog
        val timePickerDialog = TimePickerDialog(this, object : TimePickerDialog.OnTimeSetListener {
            override fun onTimeSet(view: TimePicker, hourOfDay: Int, minute: Int) {
                isTimePickerShowing = false
                mHour = hourOfDay
                mMinute = minute
                // The hour is the 24-hour value even though the dialog uses 12-hour mode, and the
                // minute is not padded, so hourOfDay 14 and minute 5 add "14:5" after the date.
                etSelectTime.setText(date_time + " " + hourOfDay + ":" + minute)
            }
        }, mHour, mMinute, false)
        // Clears the flag when the dialog is cancelled without a time being set.
        timePickerDialog.setOnDismissListener { isTimePickerShowing = false }
        timePickerDialog.show()
        // The flag is set after show(), so the guard above takes effect for later calls.
        isTimePickerShowing = true
    }
}
