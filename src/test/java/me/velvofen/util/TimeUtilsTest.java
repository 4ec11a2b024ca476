/*
 * Tests how TimeUtils formats a photo's seconds timestamp into a month-day and an hour-minute, and
 * how it maps a media URI or MIME text to a type code. The default time zone is set to UTC before
 * each test and restored after it, because the expected hour depends on the zone.
 */
package me.velvofen.util;

import static org.junit.Assert.assertEquals;

import android.text.format.Time;

import com.solsator.sdk.provider.model.Photo;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.TimeZone;

@RunWith(RobolectricTestRunner.class)
public class TimeUtilsTest {

    private TimeZone saved;

    @Before
    public void setUp() {
        saved = TimeZone.getDefault();
        // In UTC, 1700000000 seconds falls at 22:13 on 11-14. Under another default zone,
        // formatHourMinute would give a different hour.
        TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
    }

    @After
    public void tearDown() {
        // Restoring the saved zone keeps UTC from leaking into later tests in the same JVM.
        TimeZone.setDefault(saved);
    }

    @Test
    public void photoDateInSecondsShowsAsDayAndTimeTaken() {
        Photo photo = new Photo();
        photo.setDate(1700000000L); // 2023-11-14 22:13:20 UTC

        Time taken = TimeUtils.createTimeFromPhoto(photo);

        assertEquals("11-14", TimeUtils.formatMonthDay(taken));
        assertEquals("22:13", TimeUtils.formatHourMinute(taken));
    }

    @Test
    public void mediaTypeComesFromTheUriOrMimeText() {
        // A video content URI gives 2, while image MIME text gives 0.
        assertEquals(2, TimeUtils.getMediaTypeCode("content://media/external/video/media/12"));
        assertEquals(0, TimeUtils.getMediaTypeCode("image/jpeg"));
        // An audio URI and an empty string are both unrecognised and give -1.
        assertEquals(-1, TimeUtils.getMediaTypeCode("content://media/external/audio/media/3"));
        assertEquals(-1, TimeUtils.getMediaTypeCode(""));
    }
}
