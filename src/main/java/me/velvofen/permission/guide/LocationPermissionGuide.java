/*
 * Supplies the ACCESS_COARSE_LOCATION runtime permission and its guide title and content strings
 * to PermissionGuide, which drives the request, rationale and settings flow.
 */
package me.velvofen.permission.guide;

import android.Manifest;
import android.app.Activity;

import me.velvofen.R;

public class LocationPermissionGuide extends PermissionGuide {
    public LocationPermissionGuide(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.ACCESS_COARSE_LOCATION;
    }

    @Override
    public int getTitleRes() {
        return R.string.at_limits_guide_location;
    }

    @Override
    public int getContentRes() {
        return R.string.at_limits_guide_location_content;
    }
}
