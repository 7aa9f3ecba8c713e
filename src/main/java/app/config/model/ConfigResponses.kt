package app.config.model

import com.google.gson.annotations.SerializedName

/**
 * Top-level config body holding a status flag plus the ad listing array, and the per-screen ad
 * slots that AppConfig.parseSections reads.
 */
data class ConfigResponses(
    @SerializedName("status") val status: Boolean,
    @SerializedName("data") val data: ArrayList<AdsMediationListing>,
    @SerializedName("sections") val sections: com.google.gson.JsonObject? = null
)
