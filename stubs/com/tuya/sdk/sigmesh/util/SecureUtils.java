// Stand-in for the Tuya SIG mesh security helpers, which are not served: only the members this tree
// calls. k4 is the Bluetooth Mesh Profile key derivation, on AES-CMAC (RFC 4493).
package com.tuya.sdk.sigmesh.util;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class SecureUtils {

    private static final byte[] ZERO = new byte[16];

    /**
     * The 6-bit application key identifier (AID) of an application key:
     * k4(N) = AES-CMAC_T("id6" || 0x01) mod 2^6, with T = AES-CMAC_SALT(N) and SALT = s1("smk4").
     */
    public static int calculateK4(byte[] appKey) {
        byte[] salt = cmac(ZERO, "smk4".getBytes(StandardCharsets.US_ASCII));
        byte[] t = cmac(salt, appKey);
        byte[] p = {'i', 'd', '6', 0x01};
        byte[] result = cmac(t, p);
        return result[15] & 0x3F;
    }

    private static byte[] cmac(byte[] key, byte[] message) {
        try {
            Cipher aes = Cipher.getInstance("AES/ECB/NoPadding");
            aes.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(key, "AES"));
            byte[] k1 = shiftXor(aes.doFinal(ZERO));
            byte[] k2 = shiftXor(k1);
            int blocks = Math.max(1, (message.length + 15) / 16);
            boolean complete = message.length > 0 && message.length % 16 == 0;
            byte[] last = new byte[16];
            int lastStart = (blocks - 1) * 16;
            for (int i = 0; i < 16; i++) {
                int index = lastStart + i;
                if (index < message.length) {
                    last[i] = message[index];
                } else if (index == message.length) {
                    last[i] = (byte) 0x80;
                }
                last[i] ^= complete ? k1[i] : k2[i];
            }
            byte[] x = new byte[16];
            for (int b = 0; b < blocks - 1; b++) {
                for (int i = 0; i < 16; i++) {
                    x[i] ^= message[b * 16 + i];
                }
                x = aes.doFinal(x);
            }
            for (int i = 0; i < 16; i++) {
                x[i] ^= last[i];
            }
            return aes.doFinal(x);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /**
     * Subkey step of RFC 4493: shift left one bit, xor 0x87 into the last byte on carry.
     */
    private static byte[] shiftXor(byte[] in) {
        byte[] out = new byte[16];
        for (int i = 0; i < 16; i++) {
            out[i] = (byte) (in[i] << 1);
            if (i < 15 && (in[i + 1] & 0x80) != 0) {
                out[i] |= 1;
            }
        }
        if ((in[0] & 0x80) != 0) {
            out[15] ^= (byte) 0x87;
        }
        return out;
    }
}
