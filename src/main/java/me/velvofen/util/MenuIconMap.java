/*
 * Maps string names to drawable resource ids. The map is filled once in the static initializer so
 * that callers holding an icon name as text can look up its resource.
 */
package me.velvofen.util;

import java.util.HashMap;
import java.util.Map;

import me.velvofen.R;

public class MenuIconMap {

    /**
     * Each key equals the drawable's resource name, so "at_me_help_icon" gives
     * R.drawable.at_me_help_icon; a name not put here yields null from get.
     */
    public static Map<String, Integer> iconResources = new HashMap<>();

    static {
        iconResources.put("at_me_modify_pwd_icon", R.drawable.at_me_modify_pwd_icon);
        iconResources.put("at_me_camera_icon", R.drawable.at_me_camera_icon);
        iconResources.put("at_me_storage_icon", R.drawable.at_me_storage_icon);
        iconResources.put("at_me_transfer_icon", R.drawable.at_me_transfer_icon);
        iconResources.put("at_me_story_icon", R.drawable.at_me_story_icon);
        iconResources.put("at_me_timetravel_icon", R.drawable.at_me_timetravel_icon);
        iconResources.put("at_me_webversion_icon", R.drawable.at_me_webversion_icon);
        iconResources.put("at_me_help_icon", R.drawable.at_me_help_icon);
        iconResources.put("at_me_about_icon", R.drawable.at_me_about_icon);
        iconResources.put("at_me_photoprint_icon", R.drawable.at_me_photoprint_icon);
    }
}
