/*
 * Shows a layout under a toolbar whose left icon toggles a slide menu. It also has two navigation
 * routines. subscribe posts the stored user id to the subscribe URL and, once a response parses as
 * JSON, opens login, service selection or the process screen based on what is stored. procees
 * waits five seconds and then opens login. Each route finishes this activity after starting the
 * next one.
 */
package com.torlanor.app.activities

import android.content.Intent
import android.os.Bundle
import android.os.CountDownTimer
import android.view.View
import android.widget.ImageView
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu
import com.torlanor.app.util.Common
import com.torlanor.app.util.CustomHttpClient
import com.torlanor.app.util.Urls

import org.json.JSONException
import org.json.JSONObject

class ExtensionActivity : AppCompatActivity() {
    private lateinit var slidingMenu: SlidingMenu
    private lateinit var toolbar: Toolbar
    private lateinit var tvTitle: TextView

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.extension)

        setToolBar()

    }






    private fun setToolBar() {
        toolbar = findViewById(R.id.app_toolbar)

        setSupportActionBar(toolbar)

        /*Getting The Instance Of The Title TextView*/
        tvTitle = toolbar.findViewById<View>(R.id.toolbar_title) as TextView
        setSupportActionBar(toolbar)
        /*Setting The Toolbar Title*/

        tvTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)
        val imgLeft = toolbar.findViewById<View>(R.id.iv_left) as ImageView
        // The slide menu is built for this activity and opened or closed by the left toolbar icon.
        slidingMenu = MenuSlider(this).slidemenu()/*Initializing SlidingMenu*/


        /*Click Listener For Toggling SlidingMenu*/
        imgLeft.setOnClickListener {
            slidingMenu.toggle()
        }
    }





    private fun subscribe() {
        val params = java.util.HashMap<String, String>()
        // The stored Long user id is sent as text.
        params["user_id"] = ("" + SPUser.getLong(this, "user_id").toString())
        CustomHttpClient(this).executeHttp(
            Urls.SUBSCRIBE,
            params,
            Common.getProgress(this),
            object : CustomHttpClient.OnSuccess {
                override fun onSuccess(response: String?) {
                    try {
                        // The parsed object is discarded; this only checks that the body is valid
                        // JSON, since a JSONException skips all navigation below.
                        JSONObject(response!!)


                        // A stored user id of 0 sends the user to login instead of onward.
                        if (SPUser.getLong(
                                this@ExtensionActivity,
                                "user_id"
                            ) != 0.toLong()
                        ) {
                            // An empty service type leads to service selection; the !! throws if
                            // getString returns null.
                            if (SPUser.getString(
                                    this@ExtensionActivity,
                                    "service_type"
                                )!!.length == 0
                            ) {
                                startActivity(
                                    Intent(
                                        this@ExtensionActivity,
                                        SelectServiceActivity::class.java
                                    )
                                )
                                // Finishing removes this screen, so back from the next screen does
                                // not return here.
                                finish()
                            } else {


                                startActivity(
                                    Intent(
                                        this@ExtensionActivity,
                                        ProcessActivity::class.java
                                    )
                                )
                                finish()

                            }
                        } else {
                            startActivity(Intent(this@ExtensionActivity, LoginActivity::class.java))
                            finish()
                        }
                    } catch (e: JSONException) {
                        e.printStackTrace()
                    }

                }
            },
            null,CustomHttpClient.Method.POST

        )

    }
    private fun procees() {

        // The timer runs for 5000 ms with 1000 ms ticks; onTick is empty, so only the end matters.
        object : CountDownTimer(5000, 1000) {
            override fun onTick(millisUntilFinished: Long) {
            }

            override fun onFinish() {
                startActivity(Intent(this@ExtensionActivity, LoginActivity::class.java))
                // Login replaces this screen once the five seconds pass.
                finish()
            }
        }.start()
    }
}
