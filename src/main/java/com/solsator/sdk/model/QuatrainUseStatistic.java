/*
 * Counts how often a poem caption id was used; both ints are written and read by hand through
 * Externalizable.
 */
package com.solsator.sdk.model;

import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInput;
import java.io.ObjectOutput;

/**
 * 诗词使用统计
 * 
 */
public class QuatrainUseStatistic implements Externalizable {

	private static final long serialVersionUID = 1024L;

	private int captionId;
	private int count;

	/**
	 * Externalizable needs this public no-arg constructor to rebuild an object before readExternal
	 * fills it.
	 */
	public QuatrainUseStatistic() {
		super();
	}

	public QuatrainUseStatistic(int captionId, int count) {
		super();
		setCaptionId(captionId);
		setCount(count);
	}

	public int getCaptionId() {
		return captionId;
	}

	public int getCount() {
		return count;
	}

	/**
	 * Reads captionId and then count, the same order writeExternal uses.
	 */
	@Override
	public void readExternal(ObjectInput input) throws IOException {
		captionId = input.readInt();
		count = input.readInt();
	}

	public void setCaptionId(int captionId) {
		this.captionId = captionId;
	}

	public void setCount(int count) {
		this.count = count;
	}

	@Override
	public void writeExternal(ObjectOutput output) throws IOException {
		output.writeInt(captionId);
		output.writeInt(count);
	}

}
