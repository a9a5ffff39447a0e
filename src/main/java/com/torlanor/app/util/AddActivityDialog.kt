/*
 * Builds and shows modal dialogs from a companion object, so callers use them without creating an
 * instance. Each function inflates a layout, wires a button that dismisses the dialog, and shows
 * it. Two of them also send what the user typed to a server: shows posts a new activity through
 * CustomHttpClient and tells the caller through WhenSuccess, and dialogRateAndComment sends
 * feedback through NetData and reports back through FeedbackInterface. dialogHelp loads a help
 * page into a WebView and hands mailto links to an e-mail app.
 */
package com.torlanor.app.util

import android.annotation.SuppressLint
import android.app.Activity
import android.app.Dialog
import android.app.ProgressDialog
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.text.method.ScrollingMovementMethod
import android.view.LayoutInflater
import android.view.View
import android.view.Window
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.EditText
import android.widget.ProgressBar
import android.widget.TextView
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.FeedbackInterface
import com.torlanor.app.NetData
import com.torlanor.app.R
import com.torlanor.app.preference.SPUser

import org.json.JSONObject

import java.util.HashMap

/**
 * Holds no state of its own, only the companion functions and the WhenSuccess callback type.
 */
class AddActivityDialog {
    companion object {
        /**
         * activity must be non-null, or the !! throws at once. type and the stored service_type
         * must be non-null when Save is tapped, or that tap throws. The dialog is not cancelable,
         * so only Cancel or a non-empty Save closes it.
         */
        fun shows(activity: Activity?, title: String?, type: String?, progressDialog: ProgressDialog?, whenSuccess: WhenSuccess) {
            val dialog = Dialog(activity!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.save_activity_dialog)
            val window = dialog.window
            // The transparent window background lets the layout's own background show instead of
            // the default dialog frame.
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val toolbar = dialog.findViewById(R.id.toolbar) as Toolbar
            toolbar.title = title
            val etActivity = dialog.findViewById(R.id.et_save_activity_dialog_activity) as EditText
            val tvSave = dialog.findViewById(R.id.tv_save_activity_dialog_ok) as TextView
            val tvCancel = dialog.findViewById(R.id.tv_save_activity_dialog_cancel) as TextView

            tvCancel.setOnClickListener { dialog.dismiss() }
            tvSave.setOnClickListener {
                // An empty field shows a toast and keeps the dialog open. Text made only of spaces
                // is not empty, so it gets through.
                if (etActivity.text.toString().isEmpty()) {
                    Toast.makeText(activity, "Please enter activity", Toast.LENGTH_LONG).show()
                } else {
                    val hashMap = HashMap<String, String>()
                    // Prefixing with "" turns the stored long into a String, so an id of 42 is
                    // sent as "42".
                    hashMap["user_id"] = "" + SPUser.getLong(activity, "user_id")
                    hashMap["service_type"] = SPUser.getString(activity, "service_type")!!
                    hashMap["activity_name"] = etActivity.text.toString()
                    hashMap["activity_type"] = type!!

                    // The caller's progressDialog goes to the client, the error callback is null,
                    // and the request is sent as POST.
                    CustomHttpClient(activity).executeHttp(
                        Urls.SAVE_ACTIVITY, hashMap, progressDialog,
                        object : CustomHttpClient.OnSuccess {
                            override fun onSuccess(result: String?) {
                                try {
                                    // Exceptions thrown by the caller's refresh are caught and
                                    // printed, so they never leave the success callback.
                                    whenSuccess.refreshData()
                                } catch (e: java.lang.Exception) {
                                    e.printStackTrace()
                                }
                            }
                        },
                        null, CustomHttpClient.Method.POST
                    )
                    // The dialog closes as soon as executeHttp returns, whatever the response, so
                    // it never stays open to show a failed save.
                    dialog.dismiss()
                }
            }
            dialog.show()
        }

        /**
         * setCancelable is not called here, so back or a touch outside also closes this dialog,
         * unlike shows.
         */
        fun dialogAlert(activity: Activity?) {
            val dialog = Dialog(activity!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.coming_soon_activity_dialog)
            val window = dialog.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val tvOk = dialog.findViewById(R.id.tv_save_activity_dialog_ok) as TextView
            tvOk.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }

        /**
         * The help URL is built by appending activityName to Urls.HELP exactly as given, with no
         * encoding.
         */
        fun dialogHelp(activity: Activity, activityName: String) {
            val builder = AlertDialog.Builder(activity)
            builder.setCancelable(false)
            val inflater = activity.layoutInflater
            val view = inflater.inflate(R.layout.help_dialog, null)
            builder.setView(view)
            val progress = view.findViewById(R.id.progress_bar_help) as ProgressBar
            val wbHelp = view.findViewById(R.id.web_view_help) as WebView
            wbHelp.webViewClient = object : WebViewClient() {
                override fun onPageFinished(view: WebView, url: String) {
                    super.onPageFinished(view, url)
                    // The bar is hidden after the first page finishes, and nothing shows it again
                    // for later page loads.
                    if (progress.isShown)
                        progress.visibility = View.GONE
                }

                // mailto links go to an e-mail app, everything else loads in the web view
                override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                    if (url.startsWith("mailto:")) {
                        val emails = url.replace("mailto:", "")
                        val intent = Intent(Intent.ACTION_SENDTO).apply {
                            // A bare "mailto:" data URI limits ACTION_SENDTO to e-mail apps, and
                            // the recipient goes in the EXTRA_EMAIL array.
                            data = Uri.parse("mailto:")
                            putExtra(Intent.EXTRA_EMAIL, arrayOf(emails))
                        }
                        // When no app can handle the intent, the link is ignored without any
                        // message.
                        if (intent.resolveActivity(activity.packageManager) != null) {
                            activity.startActivity(intent)
                        }
                    } else
                        view.loadUrl(url)
                    // Returning true tells the WebView the URL was handled here. Other links are
                    // loaded by this same view, so navigation stays inside the dialog.
                    return true
                }
            }
            wbHelp.loadUrl(Urls.HELP + activityName)

            // The OK listener needs the created dialog to dismiss it, so it is wired only after
            // create().
            val dialog = builder.create()
            val tvOk = view.findViewById(R.id.tv_save_activity_dialog_ok) as TextView
            tvOk.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }

        @SuppressLint("SetTextI18n", "InflateParams")
        fun dialogSubscriptionAlert(context: Context?, title: String, message: String?) {
            val mBuilder = AlertDialog.Builder(context!!)
            val mView = LayoutInflater.from(context).inflate(R.layout.dialog_offer_active, null)
            mBuilder.setView(mView)
            mBuilder.setCancelable(false)
            val alertDialog = mBuilder.create()
            var txtCode: TextView
            // An empty title shows a fixed heading and a message about the upload size limit. Any
            // other title becomes the heading above a general upgrade message. txtCode is reused
            // for both text views.
            if (title == "") {
                txtCode = mView.findViewById<View>(R.id.txt_code) as TextView
                txtCode.text = "Message"

                txtCode = mView.findViewById<View>(R.id.txt_plan_validity) as TextView
                txtCode.text = "Maximum video upload size for this subscription_expired plan is 50MB." +
                        "Kindly upgrade plan to upload large video file."
            } else {
                txtCode = mView.findViewById<View>(R.id.txt_code) as TextView
                txtCode.text = title
                txtCode = mView.findViewById<View>(R.id.txt_plan_validity) as TextView
                txtCode.text = "Please upgrade your plan to use this feature."
            }
            val tvOk = mView.findViewById(R.id.tv_save_activity_dialog_ok) as TextView
            val tvCancel = mView.findViewById(R.id.tv_save_activity_dialog_cancel) as TextView
            // The OK button is hidden and Cancel is relabeled "OK", so one visible button closes
            // the dialog.
            tvOk.visibility = View.GONE
            tvCancel.text = "OK"

            tvCancel.setOnClickListener {
                alertDialog.dismiss()
            }
            alertDialog.show()
        }

        /**
         * fromLogout changes the Cancel label, shows the close image, and makes the buttons call
         * skip or submit on anInterface.
         */
        fun dialogRateAndComment(activity: AppCompatActivity, fromLogout: Boolean, anInterface: FeedbackInterface) {
            val dialog = Dialog(activity)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setCancelable(false)
            dialog.setContentView(R.layout.feed_back_activity_dialog)
            val window = dialog.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))

            val etFeedBack = dialog.findViewById(R.id.et_feedback) as EditText
            val tvOk = dialog.findViewById(R.id.tv_save_activity_dialog_ok) as TextView
            val tvCancel = dialog.findViewById(R.id.tv_save_activity_dialog_cancel) as TextView

            if (fromLogout) {
                tvCancel.setText(R.string.c_logout)
                val imgClose = dialog.findViewById(R.id.img_close) as View
                imgClose.visibility = View.VISIBLE
            }
            // The close listener is always attached, but this code makes the image visible only in
            // the logout case. It dismisses without calling skip.
            dialog.findViewById<View>(R.id.img_close).setOnClickListener { dialog.dismiss() }
            // Dismisses first, then calls skip only when the dialog was opened from logout.
            tvCancel.setOnClickListener {
                dialog.dismiss()
                if (fromLogout)
                    anInterface.skip()
            }
            tvOk.setOnClickListener {
                if (etFeedBack.text.toString() == "") {
                    Toast.makeText(activity, activity.getString(R.string.enter_your_comment), Toast.LENGTH_SHORT).show()
                } else {
                    try {
                        // If the package lookup throws NameNotFoundException, the error is
                        // printed, no request is sent, and the dialog stays open.
                        val pInfo = activity.packageManager.getPackageInfo(activity.packageName, 0)
                        val version = pInfo.versionName
                        val hashMap = HashMap<String, String>()
                        hashMap["user_id"] = "" + SPUser.getLong(activity, "user_id")
                        hashMap["feedback"] = "" + etFeedBack.text.toString()
                        hashMap["version"] = version
                        hashMap["device"] = "Android"
                        NetData(activity, activity.supportFragmentManager).request(Urls.FEEDBACK, hashMap,
                            object : NetData.Callback {
                                // On failure the dialog stays open so the user can try again. The
                                // server's message is shown as a toast in either case.
                                override fun onResult(jsonObject: JSONObject?, success: Boolean, message: String?) {
                                    if (success) {
                                        dialog.dismiss()
                                        if (fromLogout)
                                            anInterface.submit()
                                    }
                                    Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
                                }
                            })
                    } catch (e: PackageManager.NameNotFoundException) {
                        e.printStackTrace()
                    }
                }
            }
            dialog.show()
        }

        /**
         * context must be non-null. ScrollingMovementMethod lets a long message scroll inside its
         * TextView.
         */
        fun dialogMessage(context: Context?, message: String?) {
            val dialog = Dialog(context!!)
            dialog.requestWindowFeature(Window.FEATURE_NO_TITLE)
            dialog.setContentView(R.layout.dialog_message)
            dialog.setCancelable(false)
            val window = dialog.window
            window!!.setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
            val txtMessage = dialog.findViewById<View>(R.id.txt_message) as TextView
            txtMessage.text = message
            txtMessage.movementMethod = ScrollingMovementMethod()
            val tvOk = dialog.findViewById(R.id.tv_save_activity_dialog_ok) as TextView
            tvOk.setOnClickListener { dialog.dismiss() }
            dialog.show()
        }
    }

    /**
     * shows calls refreshData from its success callback after the save request completes.
     */
    interface WhenSuccess {
        fun refreshData()
    }
}
