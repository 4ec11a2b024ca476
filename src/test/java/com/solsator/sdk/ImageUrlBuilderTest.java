/*
 * Checks ImageUrlBuilder's storage paths and ids against values rebuilt here from Md5Utils.
 * Storage paths start with a prefix cut from the MD5 hex of the folder, and ids are that hex in
 * upper case with dashes.
 */
package com.solsator.sdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.solsator.sdk.util.Md5Utils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ImageUrlBuilderTest {

    /**
     * The first ten hex digits make five two-digit levels, then the whole hash follows: a hash
     * beginning "0a1b2c3d4e" gives "0a/1b/2c/3d/4e/0a1b2c3d4e…".
     */
    private static String hashPath(String folder) {
        String md5 = Md5Utils.md5HexOfString(folder);
        return md5.substring(0, 2) + "/" + md5.substring(2, 4) + "/" + md5.substring(4, 6) + "/"
                + md5.substring(6, 8) + "/" + md5.substring(8, 10) + "/" + md5;
    }

    @Test
    public void storagePathsFollowTheFolderOfEachCall() {
        assertEquals(hashPath("user-1") + "/2024-01-02/a.jpg",
                ImageUrlBuilder.buildStoragePath("a.jpg", "2024-01-02", "user-1"));
        // The third call below passes an empty folder and expects this call's prefix, so these
        // asserts cannot be reordered.
        assertEquals(hashPath("user-2") + "/2024-01-03/b.jpg",
                ImageUrlBuilder.buildStoragePath("b.jpg", "2024-01-03", "user-2"));
        // an empty folder keeps the last prefix
        assertEquals(hashPath("user-2") + "/2024-01-03/c.jpg",
                ImageUrlBuilder.buildStoragePath("c.jpg", "2024-01-03", ""));
    }

    @Test
    public void idsAreUpperCaseMd5InUuidGroups() {
        String id = ImageUrlBuilder.formatUuid("photo");
        assertEquals(Md5Utils.md5HexOfString("photo").toUpperCase(), id.replace("-", ""));
        // The 8-4-4-4-12 groups hold the 32 hex digits of an MD5, with only upper-case hex
        // allowed.
        assertTrue(id.matches("[0-9A-F]{8}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{4}-[0-9A-F]{12}"));
    }
}
