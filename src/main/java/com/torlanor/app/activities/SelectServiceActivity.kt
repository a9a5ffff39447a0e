/*
 * Builds a radio list of services from a JSON array stored in preferences under "all_services" and
 * pre-checks the entry whose id equals the stored "service_type". Submitting, either from the
 * button or from the toolbar's right arrow, writes the chosen id and name back to preferences and
 * opens ProcessActivity. onCreate must assign activity before calling setToolBar and
 * initComponents, because later code dereferences it with !!.
 */
package com.torlanor.app.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import androidx.core.content.ContextCompat
import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import org.json.JSONArray

class SelectServiceActivity : AppCompatActivity() {

    private var toolbar: Toolbar? = null
    private var tvTitle: TextView? = null
    private var ivRightW: ImageView? = null

    private var btnSubmit: Button? = null
    private var activity: Activity? = null
    private var progress: ProgressDialog? = null
    private var base: AppBase? = null
    private var rgOption: RadioGroup? = null
    private var alRadio: ArrayList<RadioButton>? = null
    /**
     * Position in alRadio of the service whose id matches the stored service_type; it stays 0 when
     * nothing matches.
     */
    private var index: Int = 0

    private fun initComponents() {
        base = AppBase(activity!!, null)
        btnSubmit = base!!.getButton(R.id.btn_select_service_next)
        progress = Common.getProgress(activity)
        rgOption = findViewById<View>(R.id.rg_select_service_option) as RadioGroup
        val sData = SPUser.getString(activity!!, "all_services")
        // If the stored text does not parse as a JSON array, the exception is printed and the
        // group keeps the children from the layout, because removeAllViews runs only after a
        // successful parse.
        try {
            val jArr = JSONArray(sData)
            rgOption!!.removeAllViews()
            alRadio = ArrayList()
            for (i in 0 until jArr.length()) {
                val jObj = jArr.optJSONObject(i)
                val rbOption = RadioButton(activity)
                rbOption.text = jObj.optString("service_name")
                // The tag carries the service id so that next() can read it straight from the
                // checked button.
                rbOption.tag = jObj.optString("service_id")
                rbOption.setPadding(5, 5, 5, 5)
                alRadio!!.add(rbOption)
                rgOption!!.addView(rbOption)
                // Example: if the stored service_type is "3" and the entry at position 2 has id
                // "3", index becomes 2 and that button is checked. If several entries share the
                // id, the last one stays checked, because a RadioGroup keeps only one button
                // checked.
                if (SPUser.getString(activity!!, "service_type") == jObj.optString("service_id")) {
                    index = i
                    alRadio!![index].isChecked = true
                }

            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    private fun initListener() {
        btnSubmit!!.setOnClickListener { view -> next() }
    }

    private fun isValid(): Boolean {
        // RadioGroup reports -1 when no button is checked.
        if (rgOption!!.checkedRadioButtonId == -1) {
            AddActivityDialog.dialogMessage(activity, resources.getString(R.string.please_select_an_option))
            return false
        }
        return true
    }

    private fun next() {
        if (isValid()) {
            // A RadioGroup gives each child added without an id a generated id, so the checked id
            // finds the button created in initComponents.
            val rbOption: RadioButton = findViewById(rgOption!!.checkedRadioButtonId)
            SPUser.setString(activity!!, "service_type", rbOption.tag.toString())
            SPUser.setString(activity!!, "service_type_name", rbOption.text.toString())
            startActivity(Intent(activity, ProcessActivity::class.java))
        }
    }

    private fun setToolBar() {
        toolbar = findViewById<View>(R.id.app_toolbar) as Toolbar
        setSupportActionBar(toolbar)
        supportActionBar!!.setTitle("")
        toolbar!!.setTitleTextColor(ContextCompat.getColor(this, R.color.white))

        tvTitle = toolbar!!.findViewById<View>(R.id.toolbar_title) as TextView
        tvTitle!!.setText(R.string.app_name)

        ivRightW = toolbar!!.findViewById<View>(R.id.iv_right_arrow_w) as ImageView
        // The arrow runs the same validation and navigation as the submit button.
        ivRightW!!.setOnClickListener{next()}
        (toolbar!!.findViewById<View>(R.id.iv_left) as ImageView).visibility = View.GONE
        toolbar!!.findViewById<ImageView>(R.id.iv_left_arrow).visibility = View.VISIBLE
        toolbar!!.findViewById<ImageView>(R.id.iv_left_arrow).setOnClickListener {
            onBackPressed()
        }
        supportActionBar!!.setDisplayShowHomeEnabled(false)

    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_select_service)

        // Must be set before the init calls below, which dereference activity.
        activity = this@SelectServiceActivity
        setToolBar()
        initComponents()
        initListener()
    }

}
