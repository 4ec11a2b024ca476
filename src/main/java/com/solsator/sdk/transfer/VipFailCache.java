/*
 * Stores, per current user, the keys whose VIP check failed as one string of comma-terminated
 * entries, kept both in a map keyed by user object id and in a file named after that id.
 */
package com.solsator.sdk.transfer;

import android.text.TextUtils;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.StorageUtil;

import java.util.HashMap;

/**
 * VIP会员鉴权失败数据key缓存。
 * 
 * 
 */
public final class VipFailCache {

	public static final HashMap<String, String> cacheByUser = new HashMap<String, String>();

	private static String cacheFilePath() {
		return StorageUtil.getDataDir() + "/" + SolsatorSdk.currentUser.getObjectId()
				+ "vip_check_fail_key";
	}

	/**
	 * VIP会员鉴权失败，加入缓存中
	 */
	public static void addFailedKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		String failedKeys = getFailedKeys();
		// No duplicate check is made, so adding a key twice stores two entries; removeFailedKey's
		// replace then drops both, for example a,a, becomes empty.
		failedKeys = failedKeys + toKeyEntry(key);
		saveFailedKeys(failedKeys);
	}

	private static String toKeyEntry(String key) {
		return key + ",";
	}

	public static String getFailedKeys() {
		// The map is tried first; a value read from the file is not stored in the map until
		// saveFailedKeys runs.
		String failedKeys = cacheByUser.get(SolsatorSdk.currentUser.getObjectId());
		if (failedKeys == null) {
			failedKeys = readCache();
		}
		return failedKeys;
	}

	public static String readCache() {
		String keyCheckFailed = FileUtils2.readTextFile(cacheFilePath());
		if (keyCheckFailed == null) {
			keyCheckFailed = "";
		}
		return keyCheckFailed;
	}

	public static boolean containsFailedKey(String key) {
		// Reads the file directly and skips the map.
		return readCache().contains(toKeyEntry(key));
	}

	/**
	 * VIP会员鉴权成功，移除鉴权失败的缓存
	 */
	public static void removeFailedKey(String key) {
		if (TextUtils.isEmpty(key)) {
			return;
		}
		String failedKeys = getFailedKeys();
		if (failedKeys.contains(toKeyEntry(key))) {
			failedKeys = failedKeys.replace(toKeyEntry(key), "");
			saveFailedKeys(failedKeys);
		}
	}

	/**
	 * 保存失败key到内存缓存和磁盘中去
	 */
	private static void saveFailedKeys(String failedKeys) {
		cacheByUser.put(SolsatorSdk.currentUser.getObjectId(), failedKeys);
		FileUtils2.writeBufferedBytes(failedKeys.getBytes(), cacheFilePath());
	}

}
