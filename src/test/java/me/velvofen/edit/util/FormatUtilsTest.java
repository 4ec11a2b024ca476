/*
 * Checks FormatUtils.formatSize at byte counts on either side of the 1024 steps, expecting two
 * decimals and a B, KB, MB or GB suffix.
 */
package me.velvofen.edit.util;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class FormatUtilsTest {

    @Test
    public void sizesUseBinaryUnitsWithTwoDecimals() {
        assertEquals("500.00B", FormatUtils.formatSize(500));
        assertEquals("1.50KB", FormatUtils.formatSize(1536));
        // 1048575 is one byte short of 1024 squared, so it stays in KB: 1048575 / 1024 is
        // 1023.999, which rounds to 1024.00.
        assertEquals("1024.00KB", FormatUtils.formatSize(1048575));
        assertEquals("1.00MB", FormatUtils.formatSize(1048576));
        assertEquals("3.00GB", FormatUtils.formatSize(3L * 1073741824));
    }
}
