/*
 * Holds one clip record as twenty nullable strings that setters fill, and passes it between
 * Android components as a Parcelable or through Java serialization. writeToParcel and the private
 * Parcel constructor must list the fields in the same order. That order differs from declaration
 * order, so a new field has to be added at the same position in both.
 */
package com.android.viewerlib.clips;

import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

public class Clips implements Serializable, Parcelable {
	
	 /**
	  * A fixed version id lets Java serialization accept older streams after fields change; fields
	  * absent from the stream come back null.
	  */
	 private static final long serialVersionUID = 1L;
	 private String id;
	 private String userId;
	 private String userName;
	 private String thumbnailUrl;
	 private String imageUrl;
	 private String caption;
	 private String tag;
	 private String note;
	 /**
	  * date and updatedAt are kept as opaque strings; nothing here parses or compares them.
	  */
	 private String date;
	 private String updatedAt;
	 private String url;
	 private String clipbookId;
	 private String shareUrl;
	 private String link;
	 private String description;
	 private String subtitle;
	 private String summary;
	 private String location;
	 /**
	  * Separate from id: setClipId and setId fill different fields, and each travels in the parcel
	  * at its own position.
	  */
	 private String clipId;
	 private String clipbookTitle;
	
	  public void setClipId(String key) {
		  this.clipId =key;
	}
	public void setCaption(String caption) {
		this.caption = caption;
	}
	
	public void setSummary(String summary) {
		this.summary = summary;
	}
	public void setDate(String date) {
		this.date = date;
	}
	public void setTag(String tag) {
		this.tag = tag;
	}
	public void setLocation(String location) {
		this.location = location;
	}
	public void setUserId(String userId) {
		this.userId = userId;
	}
	
	public void setThumbnailUrl(String thumbNailImageUrl) {
		this.thumbnailUrl = thumbNailImageUrl;
	}
	public void setUserName(String owner) {
		this.userName = owner;
	}
	public void setImageUrl(String fullImageUrl) {
		this.imageUrl = fullImageUrl;
	}
	
	public String getClipbookId(){
		return clipbookId;
	}

	public String getShareUrl(){
		return shareUrl;
	}
	
	

	public String getId() {
		return id;
	}

	public String getClipbookTitle() {
		return clipbookTitle;
	}

	public String getClipId() {
		return clipId;
	}

	public String getCaption() {
		return caption;
	}
	
	public String getSummary() {
		return summary;
	}


	public String getDate() {
		return date;
	}
	
	public String getLocation() {
		return location;
	}

	public String getUserId() {
		return userId;
	}

	
	
	public String getThumbnailUrl() {
		return thumbnailUrl;
	}

	public String getImageUrl() {
		return imageUrl;
	}
	
	public String getUserName() {
		return userName;
	}
	public void setClipbookId(String clipbookId) {
		this.clipbookId = clipbookId;
	}

	public void setShareUrl(String shareUrl) {
		this.shareUrl = shareUrl;
	}

	public void setUrl(String url) {
		this.url = url;
	}
	
	public void setDescription(String description) {
		this.description = description;
	}
	
	public void setId(String id) {
		this.id = id;
	}	
	public void setLink(String link) {
		this.link = link;
	}
	public void setUpdatedAt(String updatedAt) {
		this.updatedAt = updatedAt;
	}
	
	public void setClipbookTitle(String clipbooktitle) {
		this.clipbookTitle = clipbooktitle;
	}

	 @Override
	    public int describeContents() {
	        // Zero says the parcel carries no file descriptors.
	        return 0;
	    }

	    @Override
	    public void writeToParcel(Parcel dest, int flags)
	    {
	        // Writes all twenty fields as strings; writeString accepts null, and readString hands
	        // that null back on the other side.
	        dest.writeString(id);
	        dest.writeString(userId);
	        dest.writeString(userName);
	        dest.writeString(thumbnailUrl);
	        dest.writeString(imageUrl);
	        dest.writeString(caption);
	        dest.writeString(tag);
	        dest.writeString(note);
	        dest.writeString(date);
	        dest.writeString(updatedAt);
	        dest.writeString(url);
	        dest.writeString(shareUrl);
	        dest.writeString(link);
	        dest.writeString(description);
	        dest.writeString(subtitle);
	        dest.writeString(summary);
	        dest.writeString(location);
	        dest.writeString(clipId);
	        dest.writeString(clipbookTitle);
	        // clipbookId goes last even though it is declared after url, so the reading
	        // constructor must take it last too.
	        dest.writeString(clipbookId);
	    }
	  
	  public void setNote(String note) {
			this.note = note;
		}
	  
	  public void setSubtitle(String subtitle) {
				this.subtitle = subtitle;
			}
 
	  /**
	   * Starts with every field null; the Parcel constructor is private, so outside code builds
	   * instances here or through CREATOR.
	   */
	  public Clips() {  
	    }

	    
	    /**
	     * Reads the twenty strings back in exactly the order writeToParcel wrote them; a parcel
	     * keeps no field names, so a mismatch silently shifts values into the wrong fields.
	     */
	    private Clips(Parcel in) {
	        this.id=in.readString();
	        this.userId = in.readString();
	        this.userName = in.readString();
	        this.thumbnailUrl = in.readString();
	        this.imageUrl = in.readString();
	        this.caption = in.readString();
	        this.tag = in.readString();
	        this.note = in.readString();
	        this.date = in.readString();
	        this.updatedAt = in.readString();
	        this.url = in.readString();
	        this.shareUrl = in.readString();
	        this.link = in.readString();
	        this.description = in.readString();
	        this.subtitle = in.readString();
	        this.summary = in.readString();
	        this.location = in.readString();
	        this.clipId = in.readString();
	        this.clipbookTitle = in.readString();
	        this.clipbookId = in.readString();
	        
	    }

	    /**
	     * Android looks up this public static field named CREATOR to rebuild Clips objects and
	     * typed arrays from a parcel.
	     */
	    public static final Creator<Clips> CREATOR = new Creator<Clips>() {

	        @Override
	        public Clips createFromParcel(Parcel in) {
	            return new Clips(in);
	        }

	        @Override
	        public Clips[] newArray(int size) {
	            return new Clips[size];
	        }
	    };
			   
}
