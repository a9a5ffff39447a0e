package com.torlanor.app.util

import android.app.Activity
import android.app.DatePickerDialog
import android.content.Context
import android.graphics.Typeface
import android.text.SpannableString
import android.text.Spanned
import android.util.Patterns
import android.widget.TextView
import com.google.android.material.snackbar.Snackbar
import com.torlanor.app.DatePickerCallback
import com.torlanor.app.Dialogs
import com.torlanor.app.R
import com.torlanor.app.fonts.TypefaceSpanT
import com.torlanor.app.preference.SPUser
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale

/**
 * Small helpers shared by the screens: date picking, e-mail check, dialog styling, messages and
 * the plan feature flags.
 */
object Utility {

    /**
     * Opens a date picker on today. The picked day is handed back as "yyyy-MM-dd HH:mm:ss" (time
     * 00:00:00); callers show its first 10 characters.
     */
    fun datePicker(context: Context, callback: DatePickerCallback) {
        val today = Calendar.getInstance()
        val datePickerDialog = DatePickerDialog(context, { _, year, monthOfYear, dayOfMonth ->
            val picked = Calendar.getInstance()
            picked.set(year, monthOfYear, dayOfMonth, 0, 0, 0)
            callback.selectedDate(SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.ENGLISH).format(picked.time))
        }, today.get(Calendar.YEAR), today.get(Calendar.MONTH), today.get(Calendar.DAY_OF_MONTH))
        datePickerDialog.show()
    }

    fun isEmailValid(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    /**
     * The title in the app's dialog font, for AlertDialog.Builder.setTitle.
     */
    fun getTitle(context: Context, title: String): CharSequence {
        val spannableString = SpannableString(title)
        spannableString.setSpan(TypefaceSpanT(context), 0, spannableString.length, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE)
        return spannableString
    }

    /**
     * The font of dialog messages and buttons, loaded from assets on every call.
     */
    fun getTypeface(context: Context): Typeface {
        return Typeface.createFromAsset(context.assets, "SignikaNegative-Regular.ttf")
    }

    /**
     * Shows the message in a dialog with OK, which only dismisses.
     */
    fun showMessage(context: Context, message: String?) {
        Dialogs.showMessage(context, message)
    }

    /**
     * Shows the snackbar with its text in the app font.
     */
    fun customSnackBar(activity: Activity, snackbar: Snackbar) {
        val textView = snackbar.view.findViewById<TextView>(com.google.android.material.R.id.snackbar_text)
        textView.typeface = getTypeface(activity)
        snackbar.show()
    }

    /**
     * A count that is not a whole number reads as 0.
     */
    fun convertToInt(value: String): Int {
        return try {
            value.trim().toInt()
        } catch (e: NumberFormatException) {
            0
        }
    }

    /**
     * Stores which gated features the plan includes. features is the plan's comma separated
     * "feature" list (e.g. "Image capture,video_upload,unsafe,ergonomic"), split the way
     * FeatureAdapter splits it.
     */
    fun enableFeatures(context: Context, features: String) {
        val featureList = features.split(",")
        SPUser.setBooleanValue(context, SPUser.UNSAFE_ENABLED, featureList.contains("unsafe"))
        SPUser.setBooleanValue(context, SPUser.ERGONOMIC_ENABLED, featureList.contains("ergonomic"))
        SPUser.setBooleanValue(context, SPUser.USER_SECTION_ENABLED, featureList.contains("user_section"))
    }
}
