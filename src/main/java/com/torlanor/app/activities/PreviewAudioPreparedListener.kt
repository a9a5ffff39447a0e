/*
 * Starts playback as soon as a MediaPlayer finishes preparing; a single stateless object serves
 * every player.
 */
package com.torlanor.app.activities

import android.media.MediaPlayer

internal object PreviewAudioPreparedListener : MediaPlayer.OnPreparedListener {

    override fun onPrepared(player: MediaPlayer) {
        player.start()
    }

}
