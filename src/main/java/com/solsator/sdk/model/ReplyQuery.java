/*
 * Carries a single flag telling whether a newer reply exists; it is false until set.
 */
package com.solsator.sdk.model;

public class ReplyQuery {
	private boolean hadNewerReply;

	public boolean isHadNewerReply() {
		return hadNewerReply;
	}

	public void setHadNewerReply(boolean hadNewerReply) {
		this.hadNewerReply = hadNewerReply;
	}

}
