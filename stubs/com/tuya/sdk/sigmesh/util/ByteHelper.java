// Stand-in for the Tuya SIG mesh byte helpers, which are not served: only the members this tree
// calls. Multi-byte values are written big-endian.
package com.tuya.sdk.sigmesh.util;

import java.io.ByteArrayOutputStream;
import java.util.List;
import java.util.TimeZone;

public class ByteHelper {

    public static byte[] intToByte4(int value) {
        return new byte[]{(byte) (value >> 24), (byte) (value >> 16), (byte) (value >> 8), (byte) value};
    }

    /**
     * The low 16 bits of the value.
     */
    public static byte[] intToByte2(int value) {
        return new byte[]{(byte) (value >> 8), (byte) value};
    }

    /**
     * The default time zone's standard offset in hours times 100: UTC+8 gives 800, UTC+5:30 gives
     * 550, UTC-3 gives -300.
     */
    public static int getTimeZoneIntValueBy100Times() {
        return TimeZone.getDefault().getRawOffset() / 36000;
    }

    public static byte[] mergeByteList(List<byte[]> list) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (byte[] bytes : list) {
            out.write(bytes, 0, bytes.length);
        }
        return out.toByteArray();
    }
}
