/*
 * Sends Firebase Analytics events with fixed names, each carrying a one- or two-value Bundle built
 * from the caller's arguments. All methods share the one analytics instance fetched when the
 * object is first used.
 */
package app.util

import android.os.Bundle
import com.google.firebase.analytics.FirebaseAnalytics
import com.google.firebase.analytics.ktx.analytics
import com.google.firebase.ktx.Firebase

object AnalyticsLogger {
    private var analytics: FirebaseAnalytics = Firebase.analytics
    fun logImageScanned(scannedFrom:String) {
        val bundle = Bundle().apply {
            putString("scanned_via", scannedFrom)
        }
        analytics.logEvent("image_scanned", bundle)
    }
    fun logEntitiesStatus(total:Int){
        val bundle = Bundle().apply {
            putInt("entities_found", total)
        }
        analytics.logEvent("entities_status", bundle)
    }
    fun logImageResultsStatus(total:Int){
        val bundle = Bundle().apply {
            putInt("posts_found", total)
        }
        analytics.logEvent("image_results_status", bundle)
    }
    /**
     * A null id or type is put into the bundle unchanged.
     */
    fun logPostClicked(id:String?, type:String?){
        val bundle = Bundle().apply {
            putString("post_id", id)
            putString("post_type", type)
        }
        analytics.logEvent("post_clicked", bundle)
    }
}
