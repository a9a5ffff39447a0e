/*
 * Handles the picked date by storing the full string as the activity's start date, then showing
 * only its first ten characters in the field.
 */
package com.torlanor.app.activities

import com.torlanor.app.DatePickerCallback

class EditProjectStartDateCallback internal constructor(private val listener: EditProjectStartDateClickListener) : DatePickerCallback {

    override fun selectedDate(date: String?) {
        listener.activity.setSelectedStartDate(date)
        listener.startDate.setText(date!!.substring(0, 10))
    }

}
