/*
 * Keeps typed settings and serialized objects in a SharedPreferences file that getPrefs picks for
 * the signed-in user, and every getter and setter calls getPrefs again. Writes go through an
 * editor and apply(). Objects are stored as strings in one of two forms. putObject and getObject
 * use Java serialization encoded as Base64. putExternalizable and getExternalizable read the
 * serialized bytes as ISO-8859-1 text and then URL-encode it. A value must be read by the method
 * that pairs with its writer. An absent key gives null from both object readers.
 */
package com.solsator.sdk.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;
import android.util.Log;

import com.solsator.sdk.SolsatorSdk;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.Externalizable;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;

/**
 * a helper class to save data to preference easier
 */
public class PreferenceStore {
	/**
	 * The file name is built on every call, so a change of SolsatorSdk.currentUser takes effect on
	 * the next access. Without a user the bare "preferences_global_key" file is used, so values
	 * stored before login are not visible after it.
	 */
	public static SharedPreferences getPrefs() {
		// For a user whose getObjectId() returns "abc", the file is "preferences_global_keyabc",
		// since the id is appended with no separator.
		final String name = "preferences_global_key" + (SolsatorSdk.currentUser == null ? "" :
				SolsatorSdk.currentUser.getObjectId());
		// SolsatorSdk.appContext must be set before the first call, since every accessor below
		// passes through here.
		return SolsatorSdk.appContext.getSharedPreferences(name,
				Context.MODE_PRIVATE);
	}

	public static void setJpegQuality(int value) {
		putInt("setting_camera_jpeg_quality", value);
	}

	public static int getJpegQuality() {
		// Returns 90 until setJpegQuality has stored a value in the current user's file.
		return getInt("setting_camera_jpeg_quality", 90);
	}

	public static void putString(String key, String value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putString(key, value);
		// apply() updates the in-memory map at once and writes to disk in the background, so a
		// read right after sees the new value.
		editor.apply();
	}

	public static String getString(String key) {
		// An absent key reads as "", so use contains to tell a stored empty string from a missing
		// one.
		return getString(key, "");
	}

	public static String getString(String key, String defValue) {
		return getPrefs().getString(key, defValue);
	}

	public static void putInt(String key, int value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putInt(key, value);
		editor.apply();
	}

	public static int getInt(String key) {
		return getInt(key, 0);
	}

	public static int getInt(String key, int defValue) {
		return getPrefs().getInt(key, defValue);
	}

	public static void putLong(String key, long value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putLong(key, value);
		editor.apply();
	}

	public static long getLong(String key) {
		return getLong(key, 0L);
	}

	public static long getLong(String key, long defValue) {
		return getPrefs().getLong(key, defValue);
	}

	public static void putFloat(String key, float value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putFloat(key, value);
		editor.apply();
	}

	public static float getFloat(String key, float defValue) {
		return getPrefs().getFloat(key, defValue);
	}

	public static void putBoolean(String key, boolean value) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.putBoolean(key, value);
		editor.apply();
	}

	public static boolean getBoolean(String key) {
		return getBoolean(key, false);
	}

	public static boolean getBoolean(String key, boolean defValue) {
		return getPrefs().getBoolean(key, defValue);
	}

	public static void remove(String key) {
		SharedPreferences.Editor editor = getPrefs().edit();
		editor.remove(key);
		editor.apply();
	}

	public static boolean contains(String key) {
		return getPrefs().contains(key);
	}

	public static void putObject(String key, Object m) {
		// m and everything it references must be Serializable, or writeObject throws
		// NotSerializableException. A null m is written as a null reference, and getObject then
		// returns null.
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			out = new ObjectOutputStream(baos);
			out.writeObject(m);
			// Base64.DEFAULT may insert line breaks; getObject decodes with the same flag.
			final String base64 = new String(Base64.encode(baos.toByteArray(), Base64.DEFAULT));
			putString(key, base64);
		} catch (IOException e) {
			// Here a serialization failure is thrown, and the key keeps its previous value.
			throw new IllegalArgumentException("Object cannot be serialized for key " + key, e);
		} finally {
			try {
				baos.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * save an externalizable to preference
	 */
	public static void putExternalizable(String key, Externalizable m) {
		ByteArrayOutputStream baos = new ByteArrayOutputStream();
		ObjectOutputStream out = null;
		try {
			// The old value is removed first, so if serialization fails the key is left absent and
			// getExternalizable returns null.
			remove(key);
			out = new ObjectOutputStream(baos);
			out.writeObject(m);
			// ISO-8859-1 maps each byte to exactly one char from 0 to 255, so
			// getBytes("ISO-8859-1") restores the same bytes.
			String value = baos.toString("ISO-8859-1");
			// URL encoding turns bytes such as 0x00 into "%00", and 0xE9 (char é) into "%C3%A9",
			// so the stored string holds only printable ASCII.
			String strString = URLEncoder.encode(value, "UTF-8");
			putString(key, strString);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				baos.close();
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	@SuppressWarnings("unchecked")
	public static <T extends Externalizable> T getExternalizable(String key,
			Class<T> clazz) {
		// The contains check ensures getString returns the stored text rather than the null
		// default.
		if (contains(key)) {
			String strInfo = getString(key, null);
			try {
				// Reverses the two encoding steps of putExternalizable in the opposite order.
				String value = URLDecoder.decode(strInfo, "UTF-8");
				ByteArrayInputStream bais = new ByteArrayInputStream(
						value.getBytes("ISO-8859-1"));
				ObjectInputStream ois = new ObjectInputStream(bais);
				// The cast is unchecked, so an object of another type is rejected only where the
				// caller uses it as T.
				T m = (T) ois.readObject();
				ois.close();
				bais.close();
				return m;
			} catch (ClassNotFoundException e) {
				e.printStackTrace();
				Log.d("hehe", "getExternalizable iClassNotFoundException...");
			} catch (IOException e) {
				e.printStackTrace();
				Log.d("hehe", "getExternalizable IOException...");
			}
		}
		return null;
	}

	@SuppressWarnings("unchecked")
	public static <T> T getObject(String key, Class<T> clazz) {
		if (contains(key)) {
			String mString = getString(key, null);
			// Decodes with the same DEFAULT flag that putObject used for encoding.
			byte[] mybytes = Base64.decode(mString, Base64.DEFAULT);
			ByteArrayInputStream bais = new ByteArrayInputStream(mybytes);
			ObjectInputStream ois = null;
			try {
				ois = new ObjectInputStream(bais);
				Object m = ois.readObject();
				return (T) m;
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				try {
					bais.close();
					if (ois != null) {
						ois.close();
					}
				} catch (IOException e) {
					e.printStackTrace();
				}

			}
		}
		return null;
	}


}
