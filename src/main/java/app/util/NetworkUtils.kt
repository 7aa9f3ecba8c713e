package app.util

import android.content.Context
import android.net.ConnectivityManager

object NetworkUtils {
    /** True when there is an active network and it is connected. */
    fun isNetworkAvailable(context: Context): Boolean {
        val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager?
        @Suppress("DEPRECATION")
        return cm?.activeNetworkInfo?.isConnected == true
    }
}
