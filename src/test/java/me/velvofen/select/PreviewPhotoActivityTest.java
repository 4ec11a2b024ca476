/*
 * Checks that the photo preview, opened with browser type 1 and one selected cloud key, returns
 * that selection unchanged after select and then back are pressed.
 */
package me.velvofen.select;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.util.ArrayList;
import java.util.Arrays;

import me.velvofen.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PreviewPhotoActivityTest {

    /**
     * Browser type 1 lists no photos, so the preview stays empty: its select button changes
     * nothing, and back returns the selection it was given.
     */
    @Test
    public void selectOnAnEmptyPreviewKeepsTheSelection() {
        // The result is compared with a fresh list holding the same key, so any added, removed or
        // altered key fails the equality.
        ArrayList<String> keys = new ArrayList<>(Arrays.asList("key-1"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PreviewPhotoActivity.class);
        intent.putExtra("mBrowserType", 1);
        intent.putStringArrayListExtra(PreviewPhotoActivity.keySelectedCloudKeys, keys);
        PreviewPhotoActivity preview = Robolectric.buildActivity(PreviewPhotoActivity.class, intent).setup().get();

        // Select is pressed before back so that any effect it had would show in the result intent
        // that back sets.
        preview.findViewById(R.id.button_select).performClick();
        preview.findViewById(R.id.button_back).performClick();
        assertEquals(Arrays.asList("key-1"), shadowOf(preview).getResultIntent()
                .getStringArrayListExtra(PreviewPhotoActivity.keySelectedCloudKeys));
    }
}
