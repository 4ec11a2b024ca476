/*
 * Holds a signature's id and text, and writes them itself through Externalizable as an int
 * followed by the string object.
 */
package com.solsator.sdk.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 落款
 * 
 */
public class QuatrainSign implements Externalizable {

	private static final long serialVersionUID = 1024L;

	private int footerId;
	private String footer;

	public String getFooter() {
		return footer;
	}

	public int getFooterId() {
		return footerId;
	}

	/**
	 * Reads the fields in the order writeExternal writes them; changing either order breaks
	 * reading of data written before the change.
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException,
			ClassNotFoundException {
		footerId = input.readInt();
		footer = (String) input.readObject();
	}

	public void setFooter(String footer) {
		this.footer = footer;
	}

	public void setFooterId(int footerId) {
		this.footerId = footerId;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeInt(footerId);
		output.writeObject(footer);
	}

}
