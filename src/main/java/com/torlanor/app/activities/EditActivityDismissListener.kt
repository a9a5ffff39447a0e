/*
 * Click handler that closes the edit dialog, no matter which view was tapped.
 */
package com.torlanor.app.activities

import android.app.Dialog
import android.view.View

internal class EditActivityDismissListener(private val dialogEdit: Dialog) : View.OnClickListener {

    override fun onClick(view: View) {
        dialogEdit.dismiss()
    }

}
