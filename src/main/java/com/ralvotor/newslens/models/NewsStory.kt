/*
 * Flattens a story into a Parcel in a fixed field order; createFromParcel reads the fields back in
 * that same order. The nested Image and Attachments are written behind a 1 or 0 presence flag. A
 * Video survives only as its url string.
 */
package com.ralvotor.newslens.models

import android.os.Parcel
import android.os.Parcelable

/**
 * One related story from the story search. type is "news", "photos" or "videos"; mediaType 1 marks
 * a video. date and updatedAt are epoch seconds.
 */
data class NewsStory(
    val id: String? = null,
    val slug: String? = null,
    val type: String = "",
    val mediaType: Int = 0,
    val title: String? = null,
    val body: String? = null,
    val description: String? = null,
    val url: String? = null,
    val date: Long = 0,
    val updatedAt: Int = 0,
    val image: Image? = null,
    val attachments: Attachments? = null
) : Parcelable {

    /**
     * Image, Video and Attachments are not Parcelable; NewsStory writes their fields itself.
     */
    data class Image(val url: String? = null)

    data class Video(val url: String? = null)

    data class Attachments(
        val galleries: List<Gallery>? = null,
        val video: List<Video>? = null
    )

    override fun writeToParcel(parcel: Parcel, flags: Int) {
        parcel.writeString(id)
        parcel.writeString(slug)
        parcel.writeString(type)
        parcel.writeInt(mediaType)
        parcel.writeString(title)
        parcel.writeString(body)
        parcel.writeString(description)
        parcel.writeString(url)
        /**
         * date is written as a long and updatedAt as an int; the reads must use matching sizes.
         */
        parcel.writeLong(date)
        parcel.writeInt(updatedAt)
        /**
         * Flag 1 is followed by the url, while 0 is followed by nothing; the reader takes the url
         * only after a 1.
         */
        parcel.writeInt(if (image != null) 1 else 0)
        image?.let { parcel.writeString(it.url) }
        parcel.writeInt(if (attachments != null) 1 else 0)
        /**
         * Galleries go first as a typed list, then the video urls; a null list is written as a
         * null marker and is read back as null.
         */
        attachments?.let { a ->
            parcel.writeTypedList(a.galleries)
            // Only each Video's url is stored; the reader rebuilds a Video from each string.
            parcel.writeStringList(a.video?.map { it.url })
        }
    }

    override fun describeContents(): Int = 0

    companion object {
        @JvmField
        val CREATOR = object : Parcelable.Creator<NewsStory> {
            // A null type read from the parcel becomes an empty string, because the field is
            // non-null.
            override fun createFromParcel(parcel: Parcel) = NewsStory(
                id = parcel.readString(),
                slug = parcel.readString(),
                type = parcel.readString() ?: "",
                mediaType = parcel.readInt(),
                title = parcel.readString(),
                body = parcel.readString(),
                description = parcel.readString(),
                url = parcel.readString(),
                date = parcel.readLong(),
                updatedAt = parcel.readInt(),
                image = if (parcel.readInt() == 1) Image(parcel.readString()) else null,
                attachments = if (parcel.readInt() == 1) Attachments(
                    parcel.createTypedArrayList(Gallery.CREATOR),
                    parcel.createStringArrayList()?.map { Video(it) }
                ) else null
            )

            override fun newArray(size: Int) = arrayOfNulls<NewsStory>(size)
        }
    }
}
