/*
 * Supplies the WRITE_EXTERNAL_STORAGE runtime permission and its guide title and content strings
 * to PermissionGuide, which drives the request, rationale and settings flow.
 */
package me.velvofen.permission.guide;

import android.Manifest;
import android.app.Activity;

import me.velvofen.R;

public class StoragePermissionGuide extends PermissionGuide {
    public StoragePermissionGuide(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.WRITE_EXTERNAL_STORAGE;
    }

    @Override
    public int getTitleRes() {
        return R.string.at_limits_guide_memory_request;
    }

    @Override
    public int getContentRes() {
        return R.string.at_limits_guide_memory_request_content;
    }
}
