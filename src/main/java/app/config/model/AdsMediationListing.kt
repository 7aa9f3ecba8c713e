/*
 * Gson model for one ad listing entry. Each snake_case JSON key maps to one property; two values
 * are integers, and the ad units are a list of strings.
 */
package app.config.model

import com.google.gson.annotations.SerializedName

data class AdsMediationListing(
        @SerializedName("original_id") val originalId: String,
    @SerializedName("ad_server") val AdServer: String,
    @SerializedName("is_native") val isNative: Int,
    @SerializedName("switch_bet_native_to_banner") val switchBetNativeToBanner: Int,
    @SerializedName("mediations_adunits") val mediationsAdunits: ArrayList<String>
)
