/*
 * Carries a share result string, alongside class constants for a tag name and the YES and NO
 * result values.
 */
package me.velvofen.event.type;

public class SharePhotoCallBackEventModel {
    public static final String TAG_SHARE_CALLBACK = "tag_share_callback";

    public static final String TAG_CALLBACK_YES = "YES";
    public static final String TAG_CALLBACK_NO = "NO";

    private String result;

    public SharePhotoCallBackEventModel(String result) {
        this.result = result;
    }

    public String getResult() {
        return result;
    }
}
