/*
 * Wraps the single "preferences_global_key" preferences file in static getters and setters. Writes
 * use apply, so values can be read back at once while the disk write happens later. Missing keys
 * read as "", false or 0.
 */
package com.solsator.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.solsator.sdk.SolsatorSdk;

public class PreferenceUtil {
	
	/**
	 * Initialized when the class loads, so SolsatorSdk.appContext must be set before any member here
	 * is used.
	 */
	public static SharedPreferences globalPrefs = SolsatorSdk.appContext.getSharedPreferences("preferences_global_key", Context.MODE_PRIVATE);
	public static int getInt(String key, int defVal) {
		return globalPrefs.getInt(key, defVal);
	}

	public static String getString(String key){
		return globalPrefs.getString(key,"");
	}

	public static void putLong(String key, long value){
		SharedPreferences.Editor editor = globalPrefs.edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static void putString(String key, String value){
		SharedPreferences.Editor editor = globalPrefs.edit();
		editor.putString(key, value);
		editor.apply();
	}
	public static void putBoolean(String key, boolean value){
		SharedPreferences.Editor editor = globalPrefs.edit();
		editor.putBoolean(key,value);
		editor.apply();
	}

	/**
	 * The result is boxed from a primitive, so it is never null; a missing key gives false.
	 */
	public static Boolean getBoolean(String key){
		return globalPrefs.getBoolean(key,false);
	}

	public static void putInt(String key, int value){
		SharedPreferences.Editor editor = globalPrefs.edit();
		editor.putInt(key,value);
		editor.apply();
	}

	public static int getIntOrZero(String key) {
		return getInt(key, 0);
	}

	public static long getLong(String key){
		return globalPrefs.getLong(key,0);
	}
}
