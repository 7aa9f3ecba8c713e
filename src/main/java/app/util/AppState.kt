/*
 * Holds app-wide values, such as the request token and the isEnabled switch that repositories
 * read; the setters are private to AppState.
 */
package app.util

import android.content.Context
import com.ralvotor.newslens.models.config.ConfigWrapper
import com.ralvotor.newslens.models.config.NewsLensConfig

object AppState {
    var appContext: Context? = null
        private set
    var settings: ConfigWrapper? = null
        private set
    var token: String = "G4gRG9lIiwiaWF0IjoxNTE2MjM5MDIyfQ"
        private set
    var isEnabled: Boolean = true
        private set

    var config: NewsLensConfig? = null
        private set

}
