/*
 * Network callback that shows the server's message as a short toast, the same way for both success
 * and failure.
 */
package com.torlanor.app.activities

import android.content.Context
import android.widget.Toast

import com.torlanor.app.NetData

import org.json.JSONObject

class SendInviteCallback(private val context: Context) : NetData.Callback {
    override fun onResult(jObj: JSONObject?, success: Boolean, message: String?) {
        Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
    }
}
