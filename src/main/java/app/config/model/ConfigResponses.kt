package app.config.model

import com.google.gson.annotations.SerializedName

/**
 * Top-level config body holding a status flag plus the ad listing array.
 */
data class ConfigResponses(
    @SerializedName("status") val status: Boolean,
    @SerializedName("data") val data: ArrayList<AdsMediationListing>
)
