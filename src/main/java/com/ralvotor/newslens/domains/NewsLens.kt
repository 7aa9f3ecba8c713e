package com.ralvotor.newslens.domains

import android.os.Parcel
import android.os.Parcelable

/**
 * One entity ("lens") found in an image: its name and its kind, e.g. "PERSON", "SEARCH QUERY" or
 * "ARTICLE TITLE". A data class, so a list can remove an equal entity.
 */
data class NewsLens(
    val name: String = "",
    val type: String = ""
) : Parcelable {
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(name)
        parcel.writeString(type)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewsLens> {
            override fun createFromParcel(parcel: Parcel) =
                NewsLens(parcel.readString() ?: "", parcel.readString() ?: "")

            override fun newArray(size: Int) = arrayOfNulls<NewsLens>(size)
        }
    }
}
