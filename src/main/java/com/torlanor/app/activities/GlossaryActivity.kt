/*
 * Shows a portal page in a WebView, choosing the glossary or terms page from the intent's "type"
 * extra and the stored "from_registration_login" flag. onCreate must run setToolBar before
 * initComponents, because the URL choice writes to the title view that setToolBar looks up. Links
 * whose scheme and host match the loaded page stay in the WebView, and all other links go to an
 * external viewer. Pages call back through the "app" JavaScript bridge, whose continueClick clears
 * the flag, records terms acceptance or opens FileTypeActivity, and closes this screen.
 */
package com.torlanor.app.activities

import android.annotation.SuppressLint
import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.util.Log
import android.view.View
import android.webkit.JavascriptInterface
import android.webkit.WebResourceError
import android.webkit.WebResourceRequest
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity
import androidx.appcompat.widget.Toolbar

import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.slidemenu.MenuSlider
import com.torlanor.app.slidemenu.SlidingMenu

class GlossaryActivity : AppCompatActivity() {
    private var progressBar: ProgressBar? = null
    private var refresh: LinearLayout? = null
    private var webView: WebView? = null
    /**
     * Page chosen in initComponents; both the refresh button and isPortalUrl read it.
     */
    private var url: String? = null
    /**
     * Set in onCreate before setToolBar and initComponents run, since both dereference it with !!.
     */
    private var activity: GlossaryActivity? = null
    private var title: TextView? = null
    /**
     * Only created when the flag is false; in that case the toolbar's left image stays visible to
     * toggle it.
     */
    private var slidingMenu: SlidingMenu? = null
    @SuppressLint("SetJavaScriptEnabled", "AddJavascriptInterface")
    private fun initComponents() {
        progressBar = findViewById(R.id.progress_bar)
        refresh = findViewById(R.id.lyt_refresh)
        webView = findViewById(R.id.web_view)
        // Retries the chosen page and swaps the retry view for the progress bar until
        // onPageFinished hides it again.
        refresh!!.setOnClickListener {
            webView!!.loadUrl(url)
            refresh!!.visibility = View.GONE
            progressBar!!.visibility = View.VISIBLE
        }
        webView!!.settings.javaScriptEnabled = true
        // Lets page media start without a tap; the setting exists only from API 17.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            webView!!.settings.mediaPlaybackRequiresUserGesture = false
        }
        webView!!.webViewClient = object : WebViewClient() {
            override fun onPageFinished(view: WebView, url: String) {
                super.onPageFinished(view, url)
                if (progressBar!!.isShown) {
                    progressBar!!.visibility = View.GONE
                }
            }

            override fun onReceivedError(
                view: WebView,
                request: WebResourceRequest,
                error: WebResourceError
            ) {
                super.onReceivedError(view, request, error)
                // Only a failed page shows the refresh view, not a failed image or script on it.
                if (!request.isForMainFrame) return
                Log.e("url", url!!)
                Log.e("ERROR", "PAGE NOT LOADED")
                refresh!!.visibility = View.VISIBLE
            }

            // Returning true in every case stops the WebView from navigating by itself, so
            // same-site links are loaded explicitly and all others are handed to the system.
            override fun shouldOverrideUrlLoading(view: WebView, url: String): Boolean {
                Log.e("url", url)
                if (isPortalUrl(url)) {
                    view.loadUrl(url)
                } else {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: ActivityNotFoundException) {
                        Log.e("url", "No activity to open $url")
                    }
                }
                return true
            }
        }
        val type = intent.getStringExtra("type")
        // The flag, set when arriving from registration or login, picks intro or app-terms pages.
        // For example, type equal to the glossary string with the flag false loads the glossary
        // page and titles it "glossary". The intro branch leaves the title alone because
        // setToolBar hides it when the flag is set.
        url = if (type == getString(R.string.glossary) && SPUser.getBooleanValue(
                activity!!,
                "from_registration_login"
            )
        ) {
            "https://portal.example/site/intro?type=android"
        } else if (type == getString(R.string.terms) && SPUser.getBooleanValue(
                activity!!,
                "from_registration_login"
            )
        ) {
            title!!.setText(R.string.terms_policies)
            "https://portal.example/site/termsAndConditionsApp?type=android"
        } else if (type == getString(R.string.glossary)) {
            Log.e("type", type)
            title!!.setText(R.string.glossary)
            "https://portal.example/site/glossary?type=android"
        } else {
            title!!.setText(R.string.terms_policies)
            "https://portal.example/site/termsAndConditions?type=android"
        }
        webView!!.loadUrl(url)
        webView!!.settings.javaScriptEnabled = true
        // The bridge is exposed to page scripts as window.app, so pages can call
        // app.continueClick(n).
        webView!!.addJavascriptInterface(
            WebAppInterface(this,
                type!!
            ), "app")
    }

    private fun isPortalUrl(target: String): Boolean {
        val base = Uri.parse(url ?: return false)
        val uri = Uri.parse(target)
        val host = uri.host ?: return false
        return uri.scheme.equals(base.scheme, ignoreCase = true) &&
                host.equals(base.host, ignoreCase = true)
    }

    private fun setToolBar() {
        val toolbar: Toolbar = findViewById(R.id.app_toolbar)
        setSupportActionBar(toolbar)

        val mTitle = toolbar.findViewById<TextView>(R.id.toolbar_title)
        setSupportActionBar(toolbar)
        mTitle.setText(R.string.app_name)
        supportActionBar!!.setDisplayShowTitleEnabled(false)

        title = findViewById(R.id.tv_title)

        // The left image is hidden when the flag is set, so no click can reach a null slidingMenu.
        val leftImg: ImageView = toolbar.findViewById(R.id.iv_left)
        if (SPUser.getBooleanValue(activity!!, "from_registration_login")
        ) {
            leftImg.visibility = View.GONE
            title!!.visibility = View.GONE
        } else {
            slidingMenu = MenuSlider(activity!!).slidemenu()
        }
        leftImg.setOnClickListener { slidingMenu!!.toggle() }
    }

    override fun onBackPressed() {
        // Back steps through the WebView's history first, and only leaves the activity when there
        // is none.
        if (webView!!.canGoBack()) webView!!.goBack() else super.onBackPressed()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_glossary)

        activity = this
        setToolBar()
        initComponents()
    }

    inner class WebAppInterface
        (var mContext: Context, var type: String) {
        @JavascriptInterface
        fun continueClick(post: Int) {
            if (SPUser.getBooleanValue(
                    activity!!,
                    "from_registration_login"
                )
            ) {
                SPUser.setBooleanValue(
                    activity!!,
                    "from_registration_login",
                    false
                )
                // Any type other than terms starts FileTypeActivity as a fresh task without a
                // transition and skips the finish at the end.
                if (type != getString(R.string.terms)) {
                    val intent = Intent(activity, FileTypeActivity::class.java)
                    intent.flags = Intent.FLAG_ACTIVITY_CLEAR_TASK or Intent.FLAG_ACTIVITY_NEW_TASK
                    startActivity(intent)
                    finish()
                    overridePendingTransition(0, 0)
                    return
                } else {
                    // Only post value 2 counts as acceptance. For example, 2 stores terms_accepted
                    // true, and 1 or 0 stores false.
                    if (post == 2) {
                        SPUser.setBooleanValue(
                            activity!!,
                            "terms_accepted", true
                        )
                    } else {
                        SPUser.setBooleanValue(
                            activity!!,
                            "terms_accepted", false
                        )
                    }
                }
            }
            finish()
        }
    }
}
