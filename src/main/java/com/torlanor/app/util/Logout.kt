package com.torlanor.app.util

import android.app.Activity
import android.app.ProgressDialog
import android.content.Intent
import com.torlanor.app.NetData
import com.torlanor.app.activities.LoginActivity
import com.torlanor.app.preference.SPData
import com.torlanor.app.preference.SPSectionData
import com.torlanor.app.preference.SPUser
import org.json.JSONObject

/**
 * Signs the stored user out at the backend, forgets the user and the unfinished observation, and
 * starts again at LoginActivity with a fresh task.
 */
class Logout(private val activity: Activity) {

    fun logout() {
        userLogout(null)
    }

    /**
     * Same as logout, with a progress dialog while the backend answers.
     */
    fun progressLogout() {
        val progress = Common.getProgress(activity)
        progress.show()
        userLogout(progress)
    }

    private fun userLogout(progress: ProgressDialog?) {
        val params = HashMap<String, String>()
        params["user_id"] = "" + SPUser.getLong(activity, "user_id")
        NetData(activity).request(Urls.LOGOUT, params, object : NetData.Callback {
            override fun onResult(json: JSONObject?, status: Boolean, message: String?) {
                progress?.dismiss()
                // The user is signed out on this device whatever the backend answered.
                SPUser.clear(activity)
                SPData.clear(activity)
                SPSectionData.clear(activity)
                val intent = Intent(activity, LoginActivity::class.java)
                intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
                activity.startActivity(intent)
                activity.finish()
                activity.overridePendingTransition(0, 0)
            }
        })
    }
}
