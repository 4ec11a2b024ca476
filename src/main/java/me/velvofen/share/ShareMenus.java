/*
 * Builds the ordered list of share targets for menus, each entry holding an icon, a text resource
 * and a target key. The service flag and the device region decide which groups are added, and both
 * builders end the list with the "other" entry. createShareMenus uses the short text strings.
 * createPhotoShareMenus uses the head-title strings and adds Instagram right after the first
 * group.
 */
package me.velvofen.share;

import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.model.ShareMenu;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;

public class ShareMenus {

    public static String textStringKey = "key_photo_text_string";
    public static String bigDrawableIdKey = "key_photo_big_drawable_id";

    /**
     * Maps a target key to its label, with isHeadTitle choosing the photo_shareto_ string over the
     * shareto_ one. A null key gives 0, and any unknown key, including "ATShareToOther", gets the
     * "other" label.
     */
    private static int getShareTextResId(String key, boolean isHeadTitle) {
        if (key == null) return 0;
        if (key.equals("ATShareToWechatSession")) {
            return (isHeadTitle) ? R.string.photo_shareto_wechat : R.string.shareto_wechat;
        } else if (key.equals("ATShareToWechatTimeline")) {
            return (isHeadTitle) ? R.string.photo_shareto_moments : R.string.shareto_moments;
        } else if (key.equals("ATShareToSina")) {
            return (isHeadTitle) ? R.string.photo_shareto_weibo : R.string.shareto_weibo;
        } else if (key.equals("ATShareToQQ")) {
            return (isHeadTitle) ? R.string.photo_shareto_qq : R.string.shareto_qq;
        } else if (key.equals("ATShareToQzone")) {
            return (isHeadTitle) ? R.string.photo_shareto_qzone : R.string.shareto_qzone;
        } else if (key.equals("ATShareToFacebook")) {
            return (isHeadTitle) ? R.string.photo_shareto_facebook : R.string.shareto_facebook;
        } else if (key.equals("ATShareToTwitter")) {
            return (isHeadTitle) ? R.string.photo_shareto_twitter : R.string.shareto_twitter;
        } else if (key.equals("ATShareToInstagram")) {
            return (isHeadTitle) ? R.string.photo_shareto_instagram : R.string.shareto_instagram;
        } else if (key.equals("ATShareToEmail")) {
            return (isHeadTitle) ? R.string.photo_shareto_email : R.string.shareto_email;
        } else if (key.equals("ATShareToSms")) {
            return (isHeadTitle) ? R.string.photo_shareto_message : R.string.shareto_message;
        } else {
            return (isHeadTitle) ? R.string.photo_shareto_other : R.string.shareto_other;
        }
    }

    /**
     * isHeadTitle is accepted but not used, so both variants get the same icon. A null key gives
     * 0, and any unknown key gets the "more" icon.
     */
    private static int getShareIconResId(String key, boolean isHeadTitle) {
        if (key == null) return 0;
        if (key.equals("ATShareToWechatSession")) {
            return R.drawable.share_wechat;
        } else if (key.equals("ATShareToWechatTimeline")) {
            return R.drawable.share_wechat_moment;
        } else if (key.equals("ATShareToSina")) {
            return R.drawable.share_sina_weibo;
        } else if (key.equals("ATShareToQQ")) {
            return R.drawable.share_qq;
        } else if (key.equals("ATShareToQzone")) {
            return R.drawable.share_qzone;
        } else if (key.equals("ATShareToFacebook")) {
            return R.drawable.share_facebook;
        } else if (key.equals("ATShareToTwitter")) {
            return R.drawable.share_twitter;
        } else if (key.equals("ATShareToInstagram")) {
            return R.drawable.share_instagram;
        } else if (key.equals("ATShareToEmail")) {
            return R.drawable.share_mail;
        } else if (key.equals("ATShareToSms")) {
            return R.drawable.share_message;
        } else {
            return R.drawable.share_more;
        }
    }

    /**
     * Example: without the service flag on a device not detected as Chinese, the list holds the
     * five default targets, then Facebook, Twitter and Email, then Other, nine entries in all.
     * With the flag on a Chinese device, it holds Facebook, Twitter and Email, then the two WeChat
     * targets and Sina, then Other.
     */
    public static ArrayList<ShareMenu> createShareMenus() {
        ArrayList<ShareMenu> shares = new ArrayList<ShareMenu>();
        if (SolsatorSdk.isAzService()) {
            addGlobalMenus(shares, false);
            if (CoordinateValidator.isChineseDevice()) {
                addChinaMenus(shares, false);
            }
        } else {
            addDefaultMenus(shares, false);
            if (!CoordinateValidator.isChineseDevice()) {
                addFallbackMenus(shares, false);
            }
        }
        // Appended on both branches, so the catch-all entry is always last.
        addOtherMenu(shares, false);
        return shares;
    }

    private static void addDefaultMenus(ArrayList<ShareMenu> shares, boolean isHeadTitle) {
        addShareMenu(shares, "ATShareToWechatSession", isHeadTitle);
        addShareMenu(shares, "ATShareToWechatTimeline", isHeadTitle);
        addShareMenu(shares, "ATShareToSina", isHeadTitle);
        addShareMenu(shares, "ATShareToQQ", isHeadTitle);
        addShareMenu(shares, "ATShareToQzone", isHeadTitle);
    }

    /**
     * A subset of the default group, added only on the service branch and only for devices
     * detected as Chinese.
     */
    private static void addChinaMenus(ArrayList<ShareMenu> shares, boolean isHeadTitle) {
        addShareMenu(shares, "ATShareToWechatSession", isHeadTitle);
        addShareMenu(shares, "ATShareToWechatTimeline", isHeadTitle);
        addShareMenu(shares, "ATShareToSina", isHeadTitle);
    }

    private static void addGlobalMenus(ArrayList<ShareMenu> shares, boolean isHeadTitle) {
        addShareMenu(shares, "ATShareToFacebook", isHeadTitle);
        addShareMenu(shares, "ATShareToTwitter", isHeadTitle);
        addShareMenu(shares, "ATShareToEmail", isHeadTitle);
    }

    /**
     * The same three targets as addGlobalMenus. The non-service branch adds them only for devices
     * not detected as Chinese.
     */
    private static void addFallbackMenus(ArrayList<ShareMenu> shares, boolean isHeadTitle) {
        addShareMenu(shares, "ATShareToFacebook", isHeadTitle);
        addShareMenu(shares, "ATShareToTwitter", isHeadTitle);
        addShareMenu(shares, "ATShareToEmail", isHeadTitle);
    }

    private static void addOtherMenu(ArrayList<ShareMenu> shares, boolean isHeadTitle) {
        addShareMenu(shares, "ATShareToOther", isHeadTitle);
    }

    /**
     * Public, so that callers can append single targets. The key is stored as given, and its icon
     * and label are resolved by the two maps above.
     */
    public static void addShareMenu(ArrayList<ShareMenu> shares, String shareKey, boolean isHeadTitle) {
        shares.add(new ShareMenu(getShareIconResId(shareKey, isHeadTitle), getShareTextResId(shareKey, isHeadTitle), shareKey));
    }

    public static ArrayList<ShareMenu> createPhotoShareMenus() {
        ArrayList<ShareMenu> shares = new ArrayList<ShareMenu>();

        if (SolsatorSdk.isAzService()) {
            addGlobalMenus(shares, true);
            // Instagram is inserted right after the first group on both branches, so it comes
            // before the region-dependent extras. Example: with the service flag on a device not
            // detected as Chinese, the list is Facebook, Twitter, Email, Instagram, Other.
            addInstagramMenu(shares, true);
            if (CoordinateValidator.isChineseDevice()) {
                addChinaMenus(shares, true);
            }
        } else {
            addDefaultMenus(shares, true);
            addInstagramMenu(shares, true);
            if (!CoordinateValidator.isChineseDevice()) {
                addFallbackMenus(shares, true);
            }
        }
        addOtherMenu(shares, true);
        return shares;
    }

    private static void addInstagramMenu(ArrayList<ShareMenu> shares, boolean isHeadTitle) {
        addShareMenu(shares, "ATShareToInstagram", isHeadTitle);
    }
}
