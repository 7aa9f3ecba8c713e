package com.ralvotor.newslens.models

import android.os.Parcel
import android.os.Parcelable
import com.ralvotor.newslens.domains.NewsLens

/**
 * What the server found in an uploaded image: the entities. Read from the upload/search response
 * with Gson, and serialised back with Gson as the payload of the story searches.
 */
data class NewsLensData(
    var entities: MutableList<NewsLens>? = null
) : Parcelable {

    /** True when the image gave at least one entity. */
    fun hasInformation(): Boolean = !entities.isNullOrEmpty()

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeTypedList(entities)
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewsLensData> {
            override fun createFromParcel(parcel: Parcel) =
                NewsLensData(parcel.createTypedArrayList(NewsLens.CREATOR))

            override fun newArray(size: Int) = arrayOfNulls<NewsLensData>(size)
        }
    }
}
