/*
 * Parcelable pair of nullable strings, written and read back in the same order.
 */
package com.ralvotor.newslens.models

import android.os.Parcel
import android.os.Parcelable

/** One picture of a photo story, with its caption. */
data class Gallery(
    val caption: String? = null,
    val imageUrl: String? = null
) : Parcelable {
    /**
     * The write order, caption then imageUrl, must match the read order in createFromParcel.
     */
    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(caption)
        parcel.writeString(imageUrl)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<Gallery> {
            // readString may return null; both fields are nullable, so it passes through.
            override fun createFromParcel(parcel: Parcel) =
                Gallery(parcel.readString(), parcel.readString())

            override fun newArray(size: Int) = arrayOfNulls<Gallery>(size)
        }
    }
}
