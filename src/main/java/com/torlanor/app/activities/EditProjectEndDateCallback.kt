/*
 * Handles the picked date by storing the full string as the activity's end date, then showing only
 * its first ten characters in the field.
 */
package com.torlanor.app.activities

import com.torlanor.app.DatePickerCallback

class EditProjectEndDateCallback internal constructor(private val listener: EditProjectEndDateClickListener) : DatePickerCallback {

    override fun selectedDate(date: String?) {
        listener.activity.setSelectedEndDate(date)
        listener.endDate.setText(date!!.substring(0, 10))
    }

}
