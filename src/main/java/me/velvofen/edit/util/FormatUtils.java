/*
 * Static helpers that format file sizes and timestamps as strings and read an array resource into
 * resource ids.
 */
package me.velvofen.edit.util;

import android.content.Context;
import android.content.res.TypedArray;
import android.os.Build;

import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;

public class FormatUtils {
    private static final boolean isDebug = Build.TYPE.equals("eng") || Build.TYPE.equals("userdebug");
    private static long crcTable[] = new long[256];

    /**
     * Chooses the unit by powers of 1024 and prints two decimals, e.g. 1536 gives 1.50KB and 500
     * gives 500.00B; values of 1024^3 and above stay in GB, and negative sizes take the byte
     * branch.
     */
    public static String formatSize(long size) {
        DecimalFormat df = new DecimalFormat("#0.00");
        StringBuffer sb = new StringBuffer(100);
        if (size < 1024) {
            sb.append(df.format((double) size));
            sb.append('B');
            return sb.toString();
        }
        String unit;
        if (size < 1048576) {
            sb.append(df.format(size / 1024.0));
            unit = "KB";
        } else if (size < 1073741824) {
            sb.append(df.format(size / 1048576.0));
            unit = "MB";
        } else {
            sb.append(df.format(size / 1073741824.0));
            unit = "GB";
        }
        sb.append(unit);
        return sb.toString();
    }

    /**
     * Reads each entry of an array resource as a resource id, using defaultValue for entries that
     * are not resources; the TypedArray is recycled before returning.
     */
    public static int[] obtainResourceIds(Context context, int arrayResourceId, int defaultValue) {
        TypedArray typedArray = context.getResources().obtainTypedArray(arrayResourceId);
        int[] resourceIds = new int[typedArray.length()];
        for (int i = 0; i < typedArray.length(); i++) {
            resourceIds[i] = typedArray.getResourceId(i, defaultValue);
        }
        typedArray.recycle();
        return resourceIds;
    }

    static {
        int i;
        int j;
        long c;
        // reflected CRC-64 polynomial used to build the lookup table
        long poly = -7661587058870466123L;
        for (i = 0; i < 256; i++) {
            c = (long) i;
            for (j = 8; j > 0; j--) {
                if ((((int) c) & 1) != 0) {
                    c = (c >> 1) ^ poly;
                } else {
                    c >>= 1;
                }
            }
            crcTable[i] = c;
        }
    }

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

    /**
     * Formats a millisecond epoch value in the default time zone with the fixed year-month-day
     * hour:minute:second pattern.
     */
    public static String formatDate(long clock) {
        Date date = new Date(clock);
        return dateFormat.format(date);
    }
}
