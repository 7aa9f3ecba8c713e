/*
 * Serves as a value object for clip books that Android can pass between components as a Parcelable
 * and Java can serialize. writeToParcel and CREATOR form a pair that must write and read title,
 * description and featured in one shared order.
 */
package com.android.viewerlib.clips;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * Holds a clip book's title, description and featured flag. Only these three fields keep a value,
 * so only they carry through Java serialization and parcels.
 */
public class ClipBook implements Serializable,Parcelable{

		private static final long serialVersionUID = 1L;
		private String title;
		private String description;
		private Boolean featured;

		public Boolean getFeatured() {
			return featured;
		}

		public String getTitle() {
			return title;
		}

		public String getDescription() {
			return description;
		}

		public void setFeatured(Boolean featured) {
			this.featured = featured;
		}

		public void setTitle(String title) {
			this.title = title;
		}

		public void setSubtitle(String subtitle) {
		}

		public void setAuthor(String author) {
		}

		public void setCover(String cover) {
		}

		public void setDescription(String description) {
			this.description = description;
		}

		public void setUrl(String url) {
		}

		public void setOwner(String owner) {
		}

		public void setLabel(String label) {
		}


		@Override
		public int describeContents() {
			return 0;
		}

		@Override
		public void writeToParcel(Parcel dest, int flags) {
			dest.writeString(title);
			dest.writeString(description);
			// writeValue writes a type tag before the value, so a null featured flag survives the
			// round trip and comes back as null rather than false.
			dest.writeValue(featured);
		}

		public static final Creator<ClipBook> CREATOR = new Creator<ClipBook>() {
			@Override
			public ClipBook createFromParcel(Parcel in) {
				// The copy is built with the public constructor and setters, so any field added to
				// writeToParcel also needs a matching read and setter call here, in the same
				// position.
				ClipBook book = new ClipBook();
				book.setTitle(in.readString());
				book.setDescription(in.readString());
				book.setFeatured((Boolean) in.readValue(Boolean.class.getClassLoader()));
				return book;
			}

			@Override
			public ClipBook[] newArray(int size) {
				return new ClipBook[size];
			}
		};
}
