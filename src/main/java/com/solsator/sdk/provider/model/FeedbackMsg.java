/*
 * Holds one feedback message with its id, text, ctime and type, and passes it between components
 * as a Parcelable. writeToParcel and CREATOR write and read the four fields in the same order: id,
 * content, ctime, type. Both sides must keep that order, or the fields come back shifted.
 */
package com.solsator.sdk.provider.model;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * 反馈消息, 对应feedback表的一行
 */
public class FeedbackMsg implements Parcelable {
	private int id;
	private String content;
	private int ctime;
	private int type;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getContent() {
		return content;
	}

	public void setContent(String content) {
		this.content = content;
	}

	public int getCtime() {
		return ctime;
	}

	public void setCtime(int ctime) {
		this.ctime = ctime;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	@Override
	public int describeContents() {
		// 0 because none of the written fields is a file descriptor.
		return 0;
	}

	@Override
	public void writeToParcel(Parcel dest, int flags) {
		dest.writeInt(id);
		dest.writeString(content);
		dest.writeInt(ctime);
		dest.writeInt(type);
	}

	public static final Parcelable.Creator<FeedbackMsg> CREATOR = new Parcelable.Creator<FeedbackMsg>() {

		@Override
		public FeedbackMsg createFromParcel(Parcel source) {
			FeedbackMsg msg = new FeedbackMsg();
			msg.id = source.readInt();
			msg.content = source.readString();
			msg.ctime = source.readInt();
			msg.type = source.readInt();
			return msg;
		}

		@Override
		public FeedbackMsg[] newArray(int size) {
			return new FeedbackMsg[size];
		}
	};
}
