/*
 * When a suggestion is chosen, copies its mail address into the text field and puts the cursor
 * after it. The chosen item must be MailData, or the cast throws.
 */
package com.torlanor.app.activities

import android.view.View
import android.widget.AdapterView
import android.widget.AutoCompleteTextView

import com.torlanor.app.pojo.MailData

internal class AddProjectMailItemClickListener(private val personMail: AutoCompleteTextView) : AdapterView.OnItemClickListener {

    override fun onItemClick(parent: AdapterView<*>, view: View, position: Int, id: Long) {
        val data = parent.getItemAtPosition(position) as MailData
        personMail.setText(data.getMail())
        // The cursor position is the mail's length, so it lands at the end of the text; a null
        // mail throws here.
        personMail.setSelection(data.getMail()!!.length)
    }

}
