package com.solsator.sdk.util;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.transfer.DownloadClient;

import java.io.File;

/**
 * Plays a video photo in the device's video player.
 */
public class VideoHelper {

    /**
     * The video's own file when it is on the device, else the stream the server signs for it.
     */
    public static void playVideo(final Activity activity, Photo photo) {
        String localPath = PhotoUtil.getLocalPath(photo);
        if (FileUtils2.isExistingFile(localPath)) {
            play(activity, Uri.fromFile(new File(localPath)));
            return;
        }
        DownloadClient.getVideoPlayUrl(photo.getCloudKey(), photo.getType(), new DownloadClient.UrlCallback() {
            @Override
            public void onUrlReady(String url) {
                if (!TextUtils.isEmpty(url) && !activity.isFinishing()) {
                    play(activity, Uri.parse(url));
                }
            }
        });
    }

    private static void play(Activity activity, Uri uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(uri, "video/*");
        activity.startActivity(intent);
    }
}
