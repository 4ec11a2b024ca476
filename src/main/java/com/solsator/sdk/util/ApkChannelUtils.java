/*
 * Reads a text tag stored at the tail of the installed APK, whose path comes from a Context passed
 * as a plain Object and inspected by reflection. getChannelOrDefault resolves the APK path,
 * ApkComment reads the trailing bytes, and any failure or missing tag yields the caller's default.
 */
package com.solsator.sdk.util;

import java.io.DataInput;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

public final class ApkChannelUtils {
	private static final String TAG = "s";

	public static String getChannel(Object context){
		return getChannelOrDefault(context, "");
	}

	/**
	 * Any exception from the path lookup or the file read is swallowed. Only a null result is
	 * replaced, so an empty decoded comment is returned as is.
	 */
	public static String getChannelOrDefault(Object context, String defaultWhenEmpty){
		String result = null;
		try {
			final String sourceDir = ApkComment.getApkSourcePath(context);
			final File file = new File(sourceDir);
			result = ApkComment.readApkCommentFromFile(file);
		} catch (Exception e) {
		}

		if(result == null){
			result = defaultWhenEmpty;
		}
		return result;
	}

	public static class ApkComment {

		/**
		 * Fixed seven-byte marker that must end the file before any tag is read.
		 */
		static final byte[] MAGIC = new byte[] { 0x21, 0x5a, 0x45, 0x52, 0x4f, 0x4c, 0x21 };

		/**
		 * Expected tail layout is the comment bytes, then a two-byte little-endian length, then
		 * MAGIC. For a 1000-byte file, MAGIC starts at 993 and the length at 991, and a length of
		 * 20 puts the comment at 971 through 990.
		 */
		public static String readApkComment(File apkFile) throws IOException {
			RandomAccessFile randomAccessFile = null;
			try {
				randomAccessFile = new RandomAccessFile(apkFile, "r");

				final long commentOffset = randomAccessFile.length() - MAGIC.length;
				final byte[] magic = new byte[MAGIC.length];
				randomAccessFile.seek(commentOffset);
				randomAccessFile.readFully(magic);
				if (!hasMagic(magic)) {
					return null;
				}

				randomAccessFile.seek(commentOffset - 2);
				final short commentSize = readCommentLength(randomAccessFile);
				// The length is a signed short, so stored values above 32767 read as negative and
				// return null, as does zero.
				if (commentSize <= 0) {
					return null;
				}

				randomAccessFile.seek(commentOffset - 2 - commentSize);
				final byte[] commentBuf = new byte[commentSize];
				randomAccessFile.readFully(commentBuf);

				return new String(commentBuf, "UTF-8");
			} finally {
				if (randomAccessFile != null)
					randomAccessFile.close();
			}
		}

		private static short readCommentLength(DataInput inputBuf) throws IOException {
			final byte[] shortBuf = new byte[2];
			inputBuf.readFully(shortBuf);
			return ByteBuffer.wrap(shortBuf).order(ByteOrder.LITTLE_ENDIAN).getShort(0);
		}

		private static boolean hasMagic(byte[] magic) {
			if (magic.length != MAGIC.length)
				return false;
			for (int i = 0; i < MAGIC.length; ++i) {
				if (magic[i] != MAGIC[i])
					return false;
			}
			return true;
		}
		
		public static String readApkCommentFromFile(File file) throws IOException{
			return readApkComment(file);
		}

		/**
		 * Calls Context.getApplicationInfo() and reads ApplicationInfo.sourceDir by reflection. A
		 * context that is not an android Context makes invoke throw, which getChannelOrDefault
		 * turns into the default.
		 */
		private static String getApkSourcePath(Object context) throws ClassNotFoundException, IllegalAccessException, NoSuchFieldException, NoSuchMethodException, InvocationTargetException{
			final Class<?> contextClass = Class.forName("android.content.Context");

			final Class<?> applicationInfoClass = Class.forName("android.content.pm.ApplicationInfo");

			final Object applicationInfo = contextClass.getMethod("getApplicationInfo").invoke(context);

			return (String) applicationInfoClass.getField("sourceDir").get(applicationInfo);
		}
	}
}
