package me.velvofen.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;

import android.graphics.Bitmap;
import android.graphics.Color;

import me.velvofen.edit.base.EditAction;
import me.velvofen.edit.base.RunSegment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class BitmapUtilsTest {

    /**
     * A mosaic stroke over a whole 41 x 41 photo, one pixel past two 20-pixel cells each way, as the
     * editor replays it on save: the cells take the average of their black and white columns.
     */
    @Test
    public void mosaicOnAPhotoOnePixelPastTheCellsPaintsTheAverage() {
        Bitmap photo = Bitmap.createBitmap(41, 41, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 41; x++) {
            for (int y = 0; y < 41; y++) {
                photo.setPixel(x, y, x % 2 == 0 ? Color.BLACK : Color.WHITE);
            }
        }
        EditAction action = new EditAction(41, 41);
        RunSegment stroke = new RunSegment();
        stroke.length = 41 * 41;
        action.addSegment(stroke);

        Bitmap result = action.apply(RuntimeEnvironment.getApplication(), photo, 1, null);

        assertSame(photo, result);
        assertEquals(Color.rgb(127, 127, 127), result.getPixel(1, 1));
        assertEquals(Color.rgb(127, 127, 127), result.getPixel(38, 38));
    }
}
