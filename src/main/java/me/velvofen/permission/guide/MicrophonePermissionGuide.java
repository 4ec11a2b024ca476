/*
 * Supplies the RECORD_AUDIO runtime permission and its guide title and content strings to
 * PermissionGuide, which drives the request, rationale and settings flow for the microphone.
 */
package me.velvofen.permission.guide;

import android.Manifest;
import android.app.Activity;

import me.velvofen.R;

public class MicrophonePermissionGuide extends PermissionGuide {
    public MicrophonePermissionGuide(Activity activity, Callback callback) {
        super(activity, callback);
    }

    @Override
    public String getPermission() {
        return Manifest.permission.RECORD_AUDIO;
    }

    @Override
    public int getTitleRes() {
        return R.string.at_limits_guide_microphone_request;
    }

    @Override
    public int getContentRes() {
        return R.string.at_limits_guide_microphone_request_content;
    }
}
