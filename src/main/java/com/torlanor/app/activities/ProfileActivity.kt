/*
 * Shows the signed-in user's stored profile in read-only fields, with buttons that open the
 * edit-profile and change-password screens. onCreate sets the layout and stores this instance in
 * activity. It then calls setToolBar to wire the toolbar, slide menu and buttons, and
 * initComponents to bind and lock the fields before loadData fills them from SPUser. onResume
 * calls loadData again only while the "profile_updated" flag is true.
 */
package com.torlanor.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar
import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.AppBase

class ProfileActivity : AppCompatActivity() {
    private lateinit var etFname: EditText
    private lateinit var etLname: EditText
    private lateinit var etMail: EditText
    private lateinit var etMobile: EditText
    private lateinit var etCountry: EditText
    private lateinit var etPassword: EditText
    private lateinit var etBName: EditText
    private lateinit var etTaxNo: EditText

    /**
     * Assigned in onCreate; every !! use below throws if it runs before that assignment.
     */
    private var activity: AppCompatActivity? = null
    private var slidingMenu: SlidingMenu? = null

    private fun initComponents() {
        val appBase = AppBase(activity!!,null)

        etFname = appBase.getEditText(R.id.et_signup_fname)
        etLname = appBase.getEditText(R.id.et_signup_lname)
        etMail = appBase.getEditText(R.id.et_email)
        etMobile = appBase.getEditText(R.id.et_signup_mobile)
        etCountry = appBase.getEditText(R.id.et_signup_country)
        etPassword = appBase.getEditText(R.id.et_signup_password)
        etBName = appBase.getEditText(R.id.et_b_name)
        etTaxNo = appBase.getEditText(R.id.et_tax_no)
        // With focus turned off the fields cannot be typed into, so they only display stored
        // values.
        etFname.isFocusable = false
        etLname.isFocusable = false
        etMail.isFocusable = false
        etMobile.isFocusable = false
        etCountry.isFocusable = false
        etPassword.isFocusable = false
        etBName.isFocusable = false
        etTaxNo.isFocusable = false

        // Must run after all eight lateinit fields are bound, because loadData writes to each of
        // them.
        loadData()
    }

    /**
     * Each field gets the SPUser string stored under its own key. What appears for a missing key
     * depends on SPUser.getString.
     */
    private fun loadData() {
        etFname.setText(SPUser.getString(activity!!, "first_name"))
        etLname.setText(SPUser.getString(activity!!, "last_name"))
        etMail.setText(SPUser.getString(activity!!, "email"))
        etMobile.setText(SPUser.getString(activity!!, "mobile_number"))
        etCountry.setText(SPUser.getString(activity!!, "country"))
        etBName.setText(SPUser.getString(activity!!, "business_name"))
        etTaxNo.setText(SPUser.getString(activity!!, "tax_no"))
        etPassword.setText(SPUser.getString(activity!!, "password"))
    }

    private fun setToolBar() {
        val toolbar = findViewById<Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        val title = toolbar.findViewById<TextView>(R.id.toolbar_title)
        title.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val ivLeft = toolbar.findViewById<ImageView>(R.id.iv_left)
        // Kept in slidingMenu so the left toolbar icon's listener can toggle the same menu
        // instance.
        slidingMenu = MenuSlider(activity!!).slidemenu()
        ivLeft.setOnClickListener { slidingMenu!!.toggle() }
        val btnEditProfile = findViewById<Button>(R.id.btn_edit_profile)

        btnEditProfile.setOnClickListener {
            val editProfileActivityIntent = Intent(activity, EditProfileActivity::class.java)
            startActivity(editProfileActivityIntent)
        }
        
        // Password change is only offered to accounts registered in the app
        if (SPUser.getString(activity!!,"login_type") == "app"){
            // Only an exact "app" value makes the button visible; otherwise it keeps the
            // visibility set in the layout.
            val btnChangePassword = findViewById<Button>(R.id.btn_change_password)
            btnChangePassword.visibility = View.VISIBLE
        }

        // Looked up again because the earlier variable exists only inside the if block. The click
        // listener is attached whatever the login_type is.
        val btnChangePassword = findViewById<Button>(R.id.btn_change_password)
        btnChangePassword.setOnClickListener {
            val changePassIntent = Intent(activity, ChangePasswordActivity::class.java)
            startActivity(changePassIntent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_profile)
        activity = this
        // setToolBar runs before initComponents, and both need activity to be assigned first.
        setToolBar()
        initComponents()
    }

    /**
     * Also runs right after onCreate, so if the flag is already true then, loadData fills the
     * fields a second time.
     */
    override fun onResume() {
        super.onResume()
        // Reload the fields once after the profile was edited
        if (SPUser.getBooleanValue(activity!!,"profile_updated")){
            // Clearing the flag before reloading means later resumes skip loadData until something
            // sets the flag to true again.
            SPUser.setBooleanValue(activity!!,"profile_updated",false)
            loadData()
        }
    }
}
