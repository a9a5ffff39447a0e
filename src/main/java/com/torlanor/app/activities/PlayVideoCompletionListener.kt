/*
 * Closes the given AlertDialog as soon as the MediaPlayer finishes playing.
 */
package com.torlanor.app.activities

import android.app.AlertDialog
import android.media.MediaPlayer

internal class PlayVideoCompletionListener(private val dialog: AlertDialog) :
    MediaPlayer.OnCompletionListener {
    override fun onCompletion(player: MediaPlayer?) {
        dialog.dismiss()
    }
}
