/*
 * Sets is_new_user when the count is zero and always clears check_photo_data.
 */
package me.velvofen.util;

import com.solsator.sdk.util.PreferenceStore;

public class UserFlags {

    public static void initUserFlags(int countOfThisUser) {
        if (countOfThisUser == 0) {
            PreferenceStore.putBoolean("is_new_user", true);
        }
        PreferenceStore.putBoolean("check_photo_data", false);
    }

}
