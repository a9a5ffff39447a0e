/*
 * Lets the signed-in user change their password. The three form fields are checked locally, then
 * sent to the profile-update endpoint, and on success the stored password is replaced and the
 * screen closes. onCreate sets the toolbar, binds the fields through AppBase and hooks the update
 * button. The button runs isValid first and calls update only when every check passes. isValid
 * compares the typed old password with the copy kept in SPUser under "password", and update writes
 * the new value back to that same key, so the two stay in step.
 */
package com.torlanor.app.activities

import android.app.Activity
import android.app.ProgressDialog
import android.os.Bundle
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AddActivityDialog
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.Urls

import java.util.HashMap

import org.json.JSONObject

class ChangePasswordActivity : AppCompatActivity() {

    private lateinit var base: AppBase
    private lateinit var etOldPassword: EditText
    private lateinit var etPassword: EditText
    private lateinit var etConfirmPass: EditText
    private lateinit var progress: ProgressDialog
    private lateinit var activity: Activity

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_change_password)
        // This must be set before initComponents, which passes it to AppBase and
        // Common.getProgress.
        activity = this
        setToolBar()
        initComponents()
        initListener()
    }

    private fun initComponents() {
        base = AppBase(activity, null)
        etOldPassword = base.getEditText(R.id.et_old_password)
        etPassword = base.getEditText(R.id.et_signup_password)
        etConfirmPass = base.getEditText(R.id.et_signup_confirm_pass)
        progress = Common.getProgress(activity)
    }

    private fun initListener() {
        val updatePass: View = findViewById(R.id.btn_update)
        updatePass.setOnClickListener {
            if (isValid()) {
                update()
            }
        }
    }

    /**
     * The checks run in order and stop at the first failure, so only one dialog shows. For
     * example, an empty old password reports only that, even when the new fields are empty too.
     * The trim drops every character at or below a space, so an entry of only spaces counts as
     * empty.
     */
    private fun isValid(): Boolean {
        if (etOldPassword.text.toString().trim { it <= ' ' } == "") {
            AddActivityDialog.dialogMessage(
                activity,
                resources.getString(R.string.please_enter_old_password)
            )
            return false
        }
        // The old password is checked against the copy stored on the device before any request is
        // sent.
        if (etOldPassword.text.toString().trim { it <= ' ' } != SPUser.getString(activity, "password")) {
            AddActivityDialog.dialogMessage(
                activity,
                resources.getString(R.string.password_not_match_old)
            )
            return false
        }
        if (etPassword.text.toString().trim { it <= ' ' } == "") {
            AddActivityDialog.dialogMessage(
                activity,
                resources.getString(R.string.please_enter_password)
            )
            return false
        }
        if (etConfirmPass.text.toString().trim { it <= ' ' } == "") {
            AddActivityDialog.dialogMessage(
                activity,
                resources.getString(R.string.please_enter_password_c)
            )
            return false
        }
        // This comparison uses untrimmed text, so "abc " and "abc" differ here, although both
        // passed the non-empty checks.
        if (etConfirmPass.text.toString() != etPassword.text.toString()) {
            AddActivityDialog.dialogMessage(
                activity,
                resources.getString(R.string.password_not_match)
            )
            return false
        }

        return true
    }

    private fun setToolBar() {
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        val toolbarTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        toolbarTitle.setText(R.string.app_name)

        // The toolbar_title TextView shows the title, so hiding the action bar's own title keeps
        // just one title on screen.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val menu: ImageView = toolbar.findViewById(R.id.iv_left)
        menu.visibility = View.GONE
        val back: ImageView = toolbar.findViewById(R.id.iv_left_arrow)
        back.visibility = View.VISIBLE
        // The back arrow takes the place of the left menu icon, and tapping it acts like the
        // system back action.
        back.setOnClickListener { onBackPressed() }
    }

    private fun update() {
        val password = etPassword.text.toString()

        val params = HashMap<String, String>()
        // The stored Long is turned into its decimal string by concatenating it with an empty
        // string.
        params["user_id"] = "" + SPUser.getLong(activity, "user_id")
        // The new password is sent untrimmed, while the old one below is trimmed.
        params["password"] = password
        // The server checks the old password before it takes the new one.
        params["old_password"] = etOldPassword.text.toString().trim { it <= ' ' }

        val resp = NetData(activity, supportFragmentManager)
        resp.request(Urls.UPDATE_PROFILE, params, object : NetData.Callback {
            override fun onResult(jObj: JSONObject?, success: Boolean, message: String?) {
                // On success the new password is stored, so a later isValid compares against it.
                // The profile_updated flag is set and the screen closes. On failure the server's
                // message is shown.
                if (success) {
                    SPUser.setString(activity, "password", password)
                    SPUser.setBooleanValue(activity, "profile_updated", true)
                    finish()
                } else {
                    AddActivityDialog.dialogMessage(activity, message)
                }
            }
        })
    }
}
