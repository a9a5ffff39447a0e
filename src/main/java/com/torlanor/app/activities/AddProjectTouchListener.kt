/*
 * On any touch of the mail field, opens its suggestion dropdown, takes focus and makes the dialog
 * resize for the soft keyboard. Returning false leaves the event unconsumed, so the field's own
 * touch handling still runs.
 */
package com.torlanor.app.activities

import android.app.AlertDialog
import android.view.MotionEvent
import android.view.View
import android.view.WindowManager
import android.widget.AutoCompleteTextView

internal class AddProjectTouchListener(private val personMail: AutoCompleteTextView, private val dialog: AlertDialog) : View.OnTouchListener {
    override fun onTouch(view: View, event: MotionEvent): Boolean {
        personMail.showDropDown()
        personMail.requestFocus()
        if (dialog.window != null)
            dialog.window!!.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE)
        return false
    }
}
