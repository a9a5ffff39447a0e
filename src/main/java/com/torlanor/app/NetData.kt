package com.torlanor.app

import android.content.Context
import android.net.ConnectivityManager
import android.os.Handler
import android.os.Looper
import androidx.fragment.app.FragmentManager
import com.torlanor.app.fragments.CustomProgress
import org.json.JSONObject
import java.net.HttpURLConnection
import java.net.URL
import java.net.URLEncoder

/**
 * Sends form fields to a URL on a background thread and hands the reply to a Callback on the main
 * thread. The reply succeeds when its int "status" (the HTTP code when it has none) is 200, and its
 * "message" goes along either way. A reply that is not a JSON object, or no reply at all, fails
 * with no JSON and the try-again text.
 */
class NetData(private val context: Context, private val fragmentManager: FragmentManager?) {

    constructor(context: Context) : this(context, null)

    interface Callback {
        fun onResult(json: JSONObject?, status: Boolean, message: String?)
    }

    /** POST with the progress overlay. */
    fun request(url: String, params: Map<String, String?>, callback: Callback) {
        send("POST", url, params, true, callback)
    }

    fun requestNoProgress(url: String, params: Map<String, String?>, callback: Callback) {
        send("POST", url, params, false, callback)
    }

    /** The login screen shows its own progress, so none here. */
    fun requestLogin(url: String, params: Map<String, String?>, callback: Callback) {
        send("POST", url, params, false, callback)
    }

    fun requestToken(url: String, params: Map<String, String?>, showProgress: Boolean, callback: Callback) {
        send("POST", url, params, showProgress, callback)
    }

    /** method: 0 GET, 1 POST, 2 PUT, 3 DELETE; a GET carries the params in the query. */
    fun requestCustom(method: Int, url: String, params: Map<String, String?>, showProgress: Boolean, callback: Callback) {
        send(arrayOf("GET", "POST", "PUT", "DELETE")[method], url, params, showProgress, callback)
    }

    private fun send(method: String, url: String, params: Map<String, String?>, showProgress: Boolean, callback: Callback) {
        val form = params.entries.joinToString("&") {
            URLEncoder.encode(it.key, "UTF-8") + "=" + URLEncoder.encode(it.value, "UTF-8")
        }
        val progress = if (showProgress && fragmentManager != null) CustomProgress() else null
        // Added as LoginActivity adds it: CustomProgress.show() also adds itself a second time,
        // which fails with "Fragment already added" once the transactions run.
        if (progress != null) fragmentManager!!.beginTransaction().add(progress, TAG).commit()
        Thread {
            var json: JSONObject? = null
            var success = false
            var message: String?
            try {
                val target = if (method == "GET" && form.isNotEmpty()) url + (if ("?" in url) "&" else "?") + form else url
                val connection = URL(target).openConnection() as HttpURLConnection
                connection.requestMethod = method
                if (method != "GET") {
                    connection.doOutput = true
                    connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded")
                    connection.outputStream.use { it.write(form.toByteArray()) }
                }
                val code = connection.responseCode
                val stream = if (code < 400) connection.inputStream else connection.errorStream
                val body = stream.bufferedReader().use { it.readText() }
                connection.disconnect()
                json = JSONObject(body)
                success = json.optInt("status", code) == 200
                message = json.optString("message")
            } catch (e: Exception) {
                e.printStackTrace()
                message = context.getString(R.string.try_again_later)
            }
            Handler(Looper.getMainLooper()).post {
                progress?.dismiss(fragmentManager!!, TAG)
                callback.onResult(json, success, message)
            }
        }.start()
    }

    companion object {
        private const val TAG = "progress"

        fun isInternetAccessAvailable(context: Context): Boolean {
            val manager = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            val info = manager.activeNetworkInfo
            return info != null && info.isConnected
        }
    }
}
