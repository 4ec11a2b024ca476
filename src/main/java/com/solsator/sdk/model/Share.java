/*
 * Carries what is needed to share a page or image (addresses, texts, an optional list of mail
 * recipients and three flags) and moves it through an Android Parcel. writeToParcel and
 * CREATOR.createFromParcel must handle fields in the same order: four strings, the recipient count
 * and array, the three flags as bytes, then four more strings. Most strings start as an empty
 * string, while webpageUrl, imagePath and mailTo start null.
 */
package com.solsator.sdk.model;

import android.os.Parcel;
import android.os.Parcelable;

public class Share implements Parcelable {

	public static final Parcelable.Creator<Share> CREATOR = new Parcelable.Creator<Share>() {

		@Override
		public Share createFromParcel(Parcel source) {
			Share share = new Share();
			share.setWebpageUrl(source.readString());
			share.setTitle(source.readString());
			share.setDescription(source.readString());
			share.setImagePath(source.readString());
			// A count of 0 leaves mailTo null on the rebuilt object, so an empty array that was
			// sent comes back as null. For example, three recipients are written as 3, and the
			// reader allocates a three-slot array before readStringArray fills it.
			int length = source.readInt();
			if (length > 0) {
				String[] mailTo = new String[length];
				source.readStringArray(mailTo);
				share.setMailTo(mailTo);
			}
			// Each flag travels as one byte; any nonzero byte reads as true, which matches the 1
			// or 0 that writeToParcel writes.
			share.setIsWebpage(source.readByte() != 0);
			share.setIsSave(source.readByte() != 0);
			share.setIsOriginal(source.readByte() != 0);
			share.setImageUrl(source.readString());
			share.setTransaction(source.readString());
			share.setTopic(source.readString());
			share.setShareTitle(source.readString());

			return share;
		}

		@Override
		public Share[] newArray(int size) {
			return new Share[size];
		}

	};

	/**
	 * These are boxed Booleans that start as false; the getters unbox them into primitives.
	 */
	private Boolean isOriginal = false;
	private Boolean isSave = false;
	private Boolean isWebpage = false;
	private String[] mailTo;
	private String description = "";
	private String imageUrl = "";
	private String imagePath;
	private String shareTitle = "";
	private String title = "";
	private String topic = "";
	private String transaction = "";
	private String webpageUrl;

	/**
	 * Returns 0 because no field holds a file descriptor.
	 */
	@Override
	public int describeContents() {
		return 0;
	}

	public String getDescription() {
		return description;
	}

	public String getImagePath() {
		return imagePath;
	}

	public String getImageUrl() {
		return imageUrl;
	}

	public String[] getMailTo() {
		return mailTo;
	}

	public String getShareTitle() {
		return this.shareTitle;
	}

	public String getTitle() {
		return title;
	}

	public String getTopic() {
		return topic;
	}

	public String getTransaction() {
		return transaction;
	}

	public String getWebpageUrl() {
		return webpageUrl;
	}

	public boolean isOriginal() {
		return isOriginal;
	}

	public boolean isSave() {
		return isSave;
	}

	public boolean isWebPage() {
		return isWebpage;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}

	/**
	 * Unlike the other two flag setters, this one takes a Boolean, so null can be stored;
	 * isOriginal() and writeToParcel then throw NullPointerException when they unbox it.
	 */
	public void setIsOriginal(Boolean isOriginal) {
		this.isOriginal = isOriginal;
	}

	public void setIsSave(boolean isSave) {
		this.isSave = isSave;
	}

	public void setIsWebpage(boolean isWebpage) {
		this.isWebpage = isWebpage;
	}

	public void setMailTo(String[] mailTo) {
		this.mailTo = mailTo;
	}

	public void setShareTitle(String shareTitle) {
		this.shareTitle = shareTitle;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public void setTopic(String topic) {
		this.topic = topic;
	}

	public void setTransaction(String transaction) {
		this.transaction = transaction;
	}

	public void setWebpageUrl(String webpageUrl) {
		this.webpageUrl = webpageUrl;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeString(webpageUrl);
		dest.writeString(title);
		dest.writeString(description);
		dest.writeString(imagePath);
		String[] mailTo = getMailTo();
		// The count goes before the array so the reader can size it. A null or empty mailTo writes
		// only the count 0.
		if (mailTo != null && mailTo.length > 0) {
			dest.writeInt(mailTo.length);
			dest.writeStringArray(mailTo);
		} else {
			dest.writeInt(0);
		}
		dest.writeByte((byte) (this.isWebpage ? 1 : 0));
		dest.writeByte((byte) (this.isSave ? 1 : 0));
		dest.writeByte((byte) (this.isOriginal ? 1 : 0));
		dest.writeString(imageUrl);
		dest.writeString(transaction);
		dest.writeString(topic);
		dest.writeString(shareTitle);
	}

}
