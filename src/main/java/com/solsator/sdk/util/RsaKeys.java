/*
 * Builds an RSA public key from a two-line decimal text, keeps it in the static publicKey, and
 * encrypts data with it in PKCS#1 v1.5 blocks. parsePublicKey must succeed before encryptString,
 * which reads the shared field and passes the ciphertext to ByteStringEncoder. Encryption always
 * requests the "BC" provider, and key creation requests it only below API 28.
 */
package com.solsator.sdk.util;

import android.os.Build;

import java.io.BufferedReader;
import java.io.StringReader;
import java.math.BigInteger;
import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.RSAPublicKeySpec;

import javax.crypto.Cipher;

/** helper class to work with encrypt
 */
public class RsaKeys {
	/**
	 * Set only when parsePublicKey succeeds, and otherwise keeps its earlier value, which is null
	 * before the first success.
	 */
	public static RSAPublicKey publicKey;

	/** fills every request with the fixed seed bytes, repeated */
	public static class FixedSeedRandom extends SecureRandom {
		byte[] seed = { (byte) 0xAA, (byte) 0xFD, (byte) 0x12, (byte) 0xF6,
				(byte) 0x59, (byte) 0xCA, (byte) 0xE6, (byte) 0x34,
				(byte) 0x89, (byte) 0xB4, (byte) 0x79, (byte) 0xE5, (byte) 0x07,
				(byte) 0x6D, (byte) 0xDE, (byte) 0xC2, (byte) 0xF0, (byte) 0x6C,
				(byte) 0xB5, (byte) 0x8F, };

		@Override
		public void nextBytes(byte[] bytes) {
			int i;
			for (i = 0; seed.length + i < bytes.length; i += seed.length) {
				System.arraycopy(seed, 0, bytes, i, seed.length);
			}
			System.arraycopy(seed, 0, bytes, i, bytes.length - i);
		}
	}

	/** parse server public key */
	public static RSAPublicKey parsePublicKey(String keyString) {
		// A null or empty input returns the last parsed key unchanged.
		if (keyString == null || keyString.equals("")) {
			return publicKey;
		}

		BufferedReader reader = new BufferedReader(new StringReader(keyString));
		try {
			// The first line is the modulus and the second is the exponent, both in base 10, so
			// "3233\n17" gives n=3233 and e=17.
			String modulus = reader.readLine();
			BigInteger n = new BigInteger(modulus);

			String exponent = reader.readLine();
			BigInteger e = new BigInteger(exponent);

			publicKey = createPublicKey(n, e);
		} catch (Exception e) {
			e.printStackTrace();
		}

		return publicKey;
	}

	public static String encryptString(String toString) throws Exception {
		// getBytes() uses the platform default charset, which is UTF-8 on Android.
		byte[] envelopeKey = encrypt(publicKey, toString.getBytes());
		return ByteStringEncoder.encode(envelopeKey);
	}

	/** rsa encrypt block by block, we use public key to encrypt */
	public static byte[] encrypt(PublicKey publicKey, byte[] envelopeKeyBytes) throws Exception {

		try {
			SecureRandom prng = new SecureRandom();
			Cipher rsaCipher = null;
			String providerName = "BC";

			rsaCipher = Cipher.getInstance("RSA/ECB/PKCS1Padding", providerName);

			rsaCipher.init(Cipher.ENCRYPT_MODE, publicKey, prng);

			// blockSize is the number of plaintext bytes the cipher takes per doFinal, and
			// outputBlockSize is the size of one encrypted block.
			int blockSize = rsaCipher.getBlockSize();
			int outputBlockSize = rsaCipher.getOutputSize(envelopeKeyBytes.length);

			byte[] envelopeKey = null;

			int count = 0;
			// This is a ceiling division. With blockSize 245 and outputBlockSize 256, 500 bytes
			// give count 3 and a 768-byte result. Empty input gives count 0, an empty array and no
			// passes of the loop.
			if (envelopeKeyBytes.length % blockSize != 0) {
				count = envelopeKeyBytes.length / blockSize + 1;
			} else {
				count = envelopeKeyBytes.length / blockSize;
			}
			envelopeKey = new byte[count * outputBlockSize];

			int i = 0;
			// Each chunk is a separate doFinal with its own random padding, written at
			// i*outputBlockSize so blocks never overlap. For the 500-byte case the chunks are 245,
			// 245 and 10.
			while (envelopeKeyBytes.length - i * blockSize > 0) {
				if (envelopeKeyBytes.length - i * blockSize > blockSize) {
					rsaCipher.doFinal(envelopeKeyBytes, i * blockSize, blockSize, envelopeKey,
							i * outputBlockSize);
				} else {
					rsaCipher.doFinal(envelopeKeyBytes, i * blockSize, envelopeKeyBytes.length - i
							* blockSize, envelopeKey, i * outputBlockSize);

				}
				i += 1;
			}
			return envelopeKey;
		} catch (Exception e) {
			// Any failure is rethrown as a plain Exception that carries only the message.
			throw new Exception(e.getMessage());
		}
	}

	/** create public key by n and e */
	public static RSAPublicKey createPublicKey(BigInteger n, BigInteger e) throws Exception {
		KeyFactory fact;

		String providerName = "BC";

		try {
			// the BC provider is only requested below API 28
			if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				fact = KeyFactory.getInstance("RSA");
			}else{
				fact = KeyFactory.getInstance("RSA", providerName);
			}

			// n and e are used as given, with no range checks here.
			RSAPublicKeySpec keySpec = new RSAPublicKeySpec(n, e);
			return (RSAPublicKey) fact.generatePublic(keySpec);
		} catch (NoSuchAlgorithmException ex) {
			// Only NoSuchAlgorithmException is wrapped, and other exceptions leave this method
			// unchanged.
			throw new Exception(ex.getMessage());
		}
	}

}
