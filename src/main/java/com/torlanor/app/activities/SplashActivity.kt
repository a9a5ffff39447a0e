/*
 * Plays a splash video and then routes the user onward. verifyUser is the shared exit to the login
 * or verification screens. It is reached when the video completes, from the skip control, from the
 * retry button, or directly from onResume when the stored "do_not_show_splash" flag is set. When
 * the launching intent carries extras and a stored user_id exists, onCreate instead opens the
 * screen named by the "action" extra and finishes. The checkbox writes the flag that onResume
 * reads on later resumes.
 */
package com.torlanor.app.activities

import android.content.Context
import android.content.Intent
import android.graphics.Typeface
import android.net.Uri
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.CheckBox
import android.widget.VideoView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.LinearLayoutCompat

import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.preference.SPUser

class SplashActivity : AppCompatActivity() {

    private lateinit var context: Context
    private lateinit var videoView: VideoView
    /**
     * Set after the first video completion, so a later completion callback does not start a second
     * activity.
     */
    private var completed = false
    private fun verifyUser() {


        // Without network access, only the retry panel is shown and nothing is started. The retry
        // button calls this method again once access returns.
        if (!NetData.isInternetAccessAvailable(context)) {
            val layout = findViewById<LinearLayoutCompat>(R.id.layout_internet)
            layout.visibility = View.VISIBLE
        } else {
            val intent: Intent
            // A zero user_id means no stored user, so login is shown. With a stored user, an empty
            // email sets update_mail before going to login, and a non-empty email goes to
            // verification.
            if (SPUser.getLong(context, "user_id") != 0L) {

                if (SPUser.getString(context, "email")!!.isEmpty()) {
                    SPUser.setBooleanValue(context, "update_mail", true)
                    intent = Intent(context, LoginActivity::class.java)
                } else {
                    intent = Intent(this, VerifyUserActivity::class.java)
                }
            } else {
                intent = Intent(context, LoginActivity::class.java)
            }
            startActivity(intent)
            // Finishing removes the splash from the back stack, and the zero transition suppresses
            // the switch animation.
            finish()
            overridePendingTransition(0, 0)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_splash)
        context = this
        videoView = findViewById(R.id.video_view)

        // Skip acts only while the video is playing. Pausing means the completion listener never
        // fires, so this path and the completion path cannot both route.
        findViewById<View>(R.id.tv_skip).setOnClickListener {
            if (videoView.isPlaying) {
                videoView.pause()
                verifyUser()
            }
        }

        val button = findViewById<Button>(R.id.btn_retry)
        val typeface = Typeface.createFromAsset(assets, "Sunflower-Light.ttf")
        button.typeface = typeface
        button.setOnClickListener {
            if (NetData.isInternetAccessAvailable(context)) {
                val layout = findViewById<LinearLayoutCompat>(R.id.layout_internet)
                layout.visibility = View.GONE
                verifyUser()
            }
        }

        // The checked state is saved at once, so it only affects the video decision on later calls
        // to onResume.
        val checkbox = findViewById<CheckBox>(R.id.checkbox)
        checkbox.setOnCheckedChangeListener { _, isChecked ->
            SPUser.setBooleanValue(context, "do_not_show_splash", isChecked)
        }

        try {
            // Get the Intent that started this activity and read its extras
            val bundle = this.intent.extras
            if (bundle != null) {
                Log.e("bundle", "called")
                // Without a stored user the extras are ignored, and onCreate returns so that
                // onResume performs the normal video or verification flow.
                if (SPUser.getLong(context, "user_id") == 0L)
                    return
                val action = bundle.getString("action")
                val shareId = bundle.getString("share_id")
                val section_id = bundle.getString("section_id")
                val activity_id = bundle.getString("activity_id")
                val msg = bundle.getString("msg")
                when {
                    action == "view_share_file" -> {
                        val intent = Intent(context, SectionItemActivity::class.java)
                        intent.putExtra("share_id", shareId)
                        intent.putExtra("section_id", section_id)
                        startActivity(intent)
                    }
                    action == "view_share_activity" -> {
                        // For example, a msg of "item removed" opens SectionItemActivity with the
                        // share and section ids. Any other msg, including null, opens
                        // ActivityItem, which also gets activity_id and the from_notification
                        // marker.
                        if (msg != null && msg.contains("delete") || msg != null && msg.contains("remove")) {
                            val intent = Intent(context, SectionItemActivity::class.java)
                            intent.putExtra("share_id", shareId)
                            intent.putExtra("section_id", section_id)
                            startActivity(intent)
                        } else {
                            val intent = Intent(context, ActivityItem::class.java)
                            intent.putExtra("from_notification", true)
                            intent.putExtra("share_id", shareId)
                            intent.putExtra("section_id", section_id)
                            intent.putExtra("activity_id", activity_id)
                            startActivity(intent)
                        }
                    }
                    action == "view_notification" -> {
                        val intent = Intent(context, NotificationsActivity::class.java)
                        startActivity(intent)
                    }
                    action == "view_subscription" -> {
                        val intent = Intent(context, SubscriptionActivity::class.java)
                        startActivity(intent)
                    }
                    else -> {
                        verifyUser()
                        return
                    }
                }
                // Finishing inside onCreate means onResume never runs, so neither the video nor
                // verifyUser starts after a handled notification action.
                finish()
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    override fun onResume() {
        super.onResume()
        if (!SPUser.getBooleanValue(context, "do_not_show_splash")) {
            // Builds an android.resource URI that points at the raw video bundled with the
            // package.
            val uri = "android.resource://$packageName/${R.raw.splash_video_new}"
            videoView.setVideoURI(Uri.parse(uri))
            videoView.start()
            // The listener is reassigned on every resume; the completed flag keeps only the first
            // completion routing.
            videoView.setOnCompletionListener {
                if (!completed) {
                    verifyUser()
                    completed = true
                }
            }
        } else {
            verifyUser()
        }

    }
}
