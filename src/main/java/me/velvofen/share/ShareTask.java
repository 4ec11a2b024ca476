package me.velvofen.share;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.widget.Toast;

import com.solsator.sdk.model.H5ShareProperty;
import com.solsator.sdk.model.Photo;
import com.solsator.sdk.model.Share;
import com.solsator.sdk.model.ShareContent;

import java.util.ArrayList;
import java.util.HashMap;

import me.velvofen.R;
import me.velvofen.cache.PhotoCache;
import me.velvofen.util.ShareHelper2;

/**
 * Saves the share composed on ShareFrontActivity as one web share through PhotoShareTask: its
 * photos in order, each with its description, the title, the tab as the display style (tpId), the
 * music and the public flag (sent as showOrigin). Photos no longer in PhotoCache are left out. A
 * saved share closes the screen with a toast; a failed one only shows a toast.
 */
class ShareTask {
    private Context context;
    private ArrayList<Photo> photos;
    private String title;
    private int tab;
    private int musicId;
    private int isPublic;
    private HashMap<String, String> descriptions = new HashMap<>();
    private H5ShareProperty property;

    ShareTask(Context context, ArrayList<Photo> photos) {
        this.context = context;
        this.photos = photos;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * 0 for no tab, else the display style: 4 waterfall, 5 slideshow, 6 video.
     */
    public void setTab(int tab) {
        this.tab = tab;
    }

    public void setMusicId(int musicId) {
        this.musicId = musicId;
    }

    public void setPublic(int isPublic) {
        this.isPublic = isPublic;
    }

    /**
     * Descriptions keyed by the photo's cloud key.
     */
    public void setDescriptions(HashMap<String, String> descriptions) {
        this.descriptions = descriptions;
    }

    public ShareTask build() {
        ArrayList<com.solsator.sdk.provider.model.Photo> sharePhotos = new ArrayList<>();
        ArrayList<ShareContent> contents = new ArrayList<>();
        for (Photo photo : photos) {
            com.solsator.sdk.provider.model.Photo stored = PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey());
            if (stored == null) {
                continue;
            }
            sharePhotos.add(stored);
            ShareContent content = new ShareContent();
            content.setCloudKey(ShareHelper2.getSharePhotoCloudKey(stored));
            content.setType("img");
            content.setText(descriptions.get(photo.getCloudKey()));
            contents.add(content);
        }

        property = new H5ShareProperty();
        property.setPhotos(sharePhotos);
        property.setShareContents(contents);
        property.setTitle(title);
        property.setTpId(tab);
        property.setMusicId(musicId);
        property.setShowOrigin(isPublic);
        return this;
    }

    /**
     * PhotoShareTask checks the photos first; with none left it only shows its toast.
     */
    public void execute() {
        new PhotoShareTask.Builder(context, property)
                .setShareTo("share_to_save")
                .setCallback(new PhotoShareTask.ShareCallback() {
                    @Override
                    public void onShareReady(String shareId, String shareUrl, Share share) {
                        if (TextUtils.isEmpty(shareId) && TextUtils.isEmpty(shareUrl)) {
                            Toast.makeText(context, R.string.multi_share_save_failure, Toast.LENGTH_LONG).show();
                            return;
                        }
                        Toast.makeText(context, R.string.multi_share_save_success, Toast.LENGTH_LONG).show();
                        if (context instanceof Activity) {
                            ((Activity) context).finish();
                        }
                    }
                })
                .build()
                .share();
    }
}
