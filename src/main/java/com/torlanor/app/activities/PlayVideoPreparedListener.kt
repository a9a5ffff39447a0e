/*
 * Once the video is prepared, this hides the progress_bar inside v and starts videoView, so
 * playback begins only after loading finishes.
 */
package com.torlanor.app.activities

import android.media.MediaPlayer
import android.view.View
import android.widget.VideoView

import com.torlanor.app.R

internal class PlayVideoPreparedListener(private val v: View, private val videoView: VideoView) :
    MediaPlayer.OnPreparedListener {
    override fun onPrepared(player: MediaPlayer?) {
        val progressBar = v.findViewById<View>(R.id.progress_bar)
        progressBar.visibility = View.GONE
        videoView.start()
    }
}
