/*
 * Opens a date picker on click. The callback reaches the activity and the start-date field through
 * this listener's fields, so both must stay internal.
 */
package com.torlanor.app.activities

import android.content.Context
import android.view.View
import android.widget.EditText

import com.torlanor.app.util.Utility

internal class AddProjectStartDateClickListener(internal val activity: BaseActivity, private val context: Context, internal val startDate: EditText) : View.OnClickListener {

    override fun onClick(view: View) {
        Utility.datePicker(context, AddProjectStartDateCallback(this))
    }

}
