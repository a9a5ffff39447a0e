/*
 * Shows the expired-subscription screen, with the stored plan end date reformatted for display. It
 * also offers actions to subscribe, open projects, or log out. The projects row is made visible
 * only when the launching intent's "data" extra equals 1.
 */
package com.torlanor.app.activities

import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.appcompat.app.AppCompatActivity

import com.torlanor.app.R
import com.torlanor.app.preference.SPUser
import com.torlanor.app.util.Logout
import com.torlanor.app.util.ViewInitialization

import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Locale

class SubscriptionConfirmationActivity : AppCompatActivity() {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.subscription_expired)
        initial()
    }

    private fun initial() {
        // A missing extra reads as 0, so only an explicit value of 1 reveals the projects row
        // here.
        if (intent.getIntExtra("data", 0) == 1) {
            val layout = findViewById<RelativeLayout>(R.id.layout_project)
            layout.visibility = View.VISIBLE
        }
        val button = ViewInitialization(this, this, null).getButton(R.id.btn_subscribe)

        try {
            // Converts the stored 24-hour "yyyy-MM-dd HH:mm:ss" value into day, short month name,
            // two-digit year and 12-hour time with an AM/PM marker. Both formats use the device
            // locale. On a ParseException the expiry text is left as the layout defines it.
            val oldDateString = SPUser.getString(this, "plan_end_date")
            val oldSdf = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())
            val date = oldSdf.parse(oldDateString!!)
            val newSdf = SimpleDateFormat("dd MMM yy, hh:mm a", Locale.getDefault())
            val newDateString = newSdf.format(date!!)
            val txtExpireDate = findViewById<TextView>(R.id.txt_expire_date)
            txtExpireDate.text = newDateString
        } catch (e: ParseException) {
            e.printStackTrace()
        }
        button.setOnClickListener {
            subscribe()
        }

        // The click listener is attached whether or not the row was made visible above.
        findViewById<RelativeLayout>(R.id.layout_project).setOnClickListener {
            startActivity(Intent(this, ProjectsActivity::class.java))
        }

        findViewById<RelativeLayout>(R.id.layout_logout).setOnClickListener {
            Logout(this).logout()
        }
    }

    private fun subscribe() {
        val intent = Intent(this, SubscriptionActivity::class.java)
        startActivity(intent)
    }

    /**
     * Back closes this screen directly, without a transition animation.
     */
    override fun onBackPressed() {
        finish()
        overridePendingTransition(0, 0)
    }
}
