/*
 * Caption text with an integer id that serializes itself through Externalizable, writing the id
 * and then the text.
 */
package com.solsator.sdk.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

public class CaptionInfo implements Externalizable{
	
	private static final long serialVersionUID = 1024L;

	private int captionId;
	
	private String caption;
	
	/**
	 * Externalizable deserialization creates the object through a public no-arg constructor before
	 * calling readExternal.
	 */
	public CaptionInfo(){
		
	}

	public String getCaption() {
		return caption;
	}

	public int getCaptionId() {
		return captionId;
	}

	@Override
	public void readExternal(ObjectInput in) throws IOException,
			ClassNotFoundException {
		// Reads in the exact order writeExternal writes, int first and then the object; changing
		// either side alone breaks existing streams.
		captionId = in.readInt();
		caption = (String) in.readObject();
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public void setCaptionId(int captionId) {
		this.captionId = captionId;
	}

	@Override
	public void writeExternal(ObjectOutput out) throws IOException {
		out.writeInt(captionId);
		// A null caption is written as null and read back as null.
		out.writeObject(caption);
	}
	
}
