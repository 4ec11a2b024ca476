/*
 * Mutable pair linking an album id to a cloud key; toString prints both fields without braces.
 */
package com.solsator.sdk.provider.model;

public class AlbumRelation {
	private String albumId;
	private String cloudKey;

	public String getAlbumId() {
		return albumId;
	}

	public String getCloudKey() {
		return cloudKey;
	}

	public void setAlbumId(String albumId) {
		this.albumId = albumId;
	}

	public void setCloudKey(String cloudKey) {
		this.cloudKey = cloudKey;
	}

	@Override
	public String toString() {
		return "albumId=" + albumId + ", cloudKey=" + cloudKey;
	}
}
