/*
 * Computes MD5 digests of byte arrays, strings, files and streams, and turns digests into text
 * with ByteStringEncoder. The string variants route through digest and the file variants through
 * digestStream. A missing MD5 algorithm is rethrown as an unchecked IllegalStateException.
 */
package com.solsator.sdk.util;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 进行md5编码的静态方法。
 */
public class Md5Utils {

    public static String md5HexOfBytes(byte[] data) {
        return ByteStringEncoder.encode(digest(data));
    }

    public static String md5HexOfString(String data) {
        // getBytes uses the platform default charset, so non-ASCII text can hash differently where
        // that default differs.
        return md5HexOfBytes(data.getBytes());
    }

    public static String md5HexOfFile(File f) throws IOException {
        return ByteStringEncoder.encode(digestFile(f));
    }

    public static String md5Short16(String data) {
        String s = md5HexOfString(data);
        // Keeps characters 8 through 23 of the encoded digest, the middle 16 of a 32-character hex
        // string.
        return s.substring(8, 24);
    }

    public static byte[] digestFile(File f) throws IOException {
        FileInputStream fis = new FileInputStream(f);
        // digestStream closes the stream in its finally block, even when a read fails.
        return digestStream(fis);
    }

    public static byte[] digest(byte[] data) {
        try {
            return MessageDigest.getInstance("MD5").digest(data);
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        }
    }

    public static byte[] digestStream(InputStream in) throws IOException {
        BufferedInputStream bin = new BufferedInputStream(in);
        try {
            MessageDigest md = MessageDigest.getInstance("MD5");
            // Reads in 16 KB chunks and feeds the digest only the r bytes actually read.
            byte[] buff = new byte[16384];
            while (true) {
                int r = bin.read(buff, 0, buff.length);
                if (r == -1)
                    break;
                md.update(buff, 0, r);
            }
            return md.digest();
        } catch (NoSuchAlgorithmException e) {
            throw new IllegalStateException(e);
        } finally {
            try {
                bin.close();
            } catch (Exception ignored) {
            }
        }
    }
}
