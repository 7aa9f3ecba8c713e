package app.util

import com.google.android.exoplayer2.f1

/**
 * The override body is empty, so this listener reacts to nothing.
 */
class PlayerEventListener: f1.a {
    override fun u(value: Int) {

    }

}
