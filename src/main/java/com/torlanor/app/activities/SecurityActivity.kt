/*
 * Collects a security key, rejects a blank one, and posts it with the stored user id to the
 * secret-key endpoint. onCreate runs in a fixed order: it sets the activity reference, builds the
 * toolbar, finds the views and the progress dialog, and then attaches the click listener that
 * reads them. A reply that parses as JSON opens ProcessActivity, and a failure message from the
 * client is shown as a toast.
 */
package com.torlanor.app.activities

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.Button
import android.widget.EditText
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.AppBase
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.Urls

import org.json.JSONException
import org.json.JSONObject

class SecurityActivity : AppCompatActivity() {

    private  lateinit  var etSecurityKey: EditText
    private lateinit var btnSubmit : Button
    lateinit var activity: Activity
    private lateinit var tvTitle : TextView
    private lateinit var toolbar : Toolbar
    private lateinit var base: AppBase
    lateinit var progress: ProgressDialog
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_security)
        // Later steps pass this reference to AppBase, the progress dialog and the HTTP callbacks,
        // so it must be set before initComponents runs.
        activity =this
        setToolBar()
        initComponents()
        initListener()

    }


    private fun initComponents()
    {
        base = AppBase(activity,null)
        etSecurityKey = base.getEditText(R.id.et_security_key)
        btnSubmit = base.getButton(R.id.btn_security_next)
        progress = Common.getProgress(activity)
    }

    private fun initListener()
    {
        btnSubmit.setOnClickListener(object : View.OnClickListener {
            override fun onClick(view: View?) {
                if (isValid()){
                    val map: HashMap<String, String> = HashMap()
                    // The key is sent as typed. The trim in isValid only decides whether the key
                    // counts as blank.
                    map.put("secret_key", etSecurityKey.text.toString())
                    // The stored long is sent as decimal text, so 42 becomes "42".
                    map.put("user_id", SPUser.getLong(activity,"user_id").toString()+"")
                    CustomHttpClient(activity).executeHttp(Urls.SECRET_KEY,map,progress,object : CustomHttpClient.OnSuccess{
                        override fun onSuccess(response: String?) {
                            try {
                                // Only checks that the response parses as JSON
                                JSONObject(response!!)
                                startActivity(Intent(activity,ProcessActivity::class.java))
                            } catch (e: JSONException) {
                                // A reply that is not JSON is only logged. No screen opens and no
                                // toast is shown.
                                e.printStackTrace()
                            }
                        }
                    },object : CustomHttpClient.OnFailure{
                        override fun onFailure(message: String?) {
                            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                        }
                    },CustomHttpClient.Method.POST)
                }
            }
        })
    }

    public fun isValid() : Boolean{

        // The trim drops leading and trailing characters at or below a space. Input of only spaces
        // or tabs, such as "   ", fails here and shows the error without calling the server.
        if(etSecurityKey.text.toString().trim { it <= ' ' }.equals("")){
            Common.showError(activity,"Please Enter Security Key")
            return false
        }

        return  true
    }


    private fun setToolBar() {

        toolbar = findViewById<androidx.appcompat.widget.Toolbar>(R.id.app_toolbar)
        setSupportActionBar(toolbar)
        tvTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        tvTitle.setText(R.string.app_name)
        // The app name is shown through the custom toolbar TextView, so the built-in title is
        // turned off and only that label appears.
        supportActionBar!!.setDisplayShowTitleEnabled(false)
    }


}
