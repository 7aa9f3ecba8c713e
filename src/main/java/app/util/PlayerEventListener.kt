/*
 * Listens for ExoPlayer playback-state changes but takes no action on them.
 */
package app.util

import com.google.android.exoplayer2.Player

class PlayerEventListener: Player.EventListener {
    override fun onPlaybackStateChanged(value: Int) {

    }

}
