/*
 * Dialog button handler that closes the dialog, whichever button was pressed.
 */
package com.torlanor.app.activities

import android.content.DialogInterface

internal object SendInviteDismissListener : DialogInterface.OnClickListener {
    override fun onClick(dialogInterface: DialogInterface, i: Int) {
        dialogInterface.dismiss()
    }
}
