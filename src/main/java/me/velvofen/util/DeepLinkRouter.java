/*
 * Holds a fixed table from deep-link route names to the Activity classes that open them, filled
 * once when the class is initialized. Lookups are exact, case-sensitive string matches against the
 * keys. Spelling variants that should open the same screen therefore each need their own entry.
 * Several names share one target, for example five names lead to TabsActivity, so the class alone
 * does not tell which name was asked for.
 */
package me.velvofen.util;

import android.app.Activity;

import java.util.HashMap;
import java.util.Map;

import me.velvofen.about.AboutActivity;
import me.velvofen.about.VelvofenWebActivity;
import me.velvofen.about.FeedbackListActivity;
import me.velvofen.about.GuideActivity;
import me.velvofen.about.SettingActivity;
import me.velvofen.about.WebViewActivity;
import me.velvofen.album.FavorActivity;
import me.velvofen.album.FreeSpaceActivity;
import me.velvofen.album.HiddenPhotoActivity;
import me.velvofen.album.InviteActivity;
import me.velvofen.album.ProfileActivity;
import me.velvofen.album.RewardListActivity;
import me.velvofen.album.TabsActivity;
import me.velvofen.browser.PhotoBrowserActivity;
import me.velvofen.buy.activity.SdOrderCreateActivity;
import me.velvofen.buy.activity.SdOrderDetailActivity;
import me.velvofen.buy.activity.SdOrderListActivity;
import me.velvofen.camera2.CameraActivity;
import me.velvofen.edit.activity.ImageEditActivity;
import me.velvofen.filter.FilterPackageActivity;
import me.velvofen.gesturePassword.GesturePassword;
import me.velvofen.jigsaw.activity.JigsawActivity;
import me.velvofen.jigsaw.activity.SelectPhotoForJigsawActivity;
import me.velvofen.monkey.MakeMonkeyActivity;
import me.velvofen.order.OrderDetailActivity;
import me.velvofen.print.OrderListActivity;
import me.velvofen.print.PrintActivity;
import me.velvofen.profile.EditPasswordActivity;
import me.velvofen.profile.MyProfileActivity;
import me.velvofen.quatrain.activity.QuatrainGuideActivity;
import me.velvofen.roll.BackupActivity;
import me.velvofen.roll.CameraRollActivity;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.share.PhotoStoriesActivity;
import me.velvofen.transfer.TransferActivity;
import me.velvofen.vip.activity.VipBuyActivity;

public class DeepLinkRouter {

    /**
     * Only the reference is final; the HashMap itself stays writable, and get returns null for any
     * name not put below.
     */
    public static final Map<String, Class<? extends Activity>> routes;

    static {
        routes = new HashMap<String, Class<? extends Activity>>();
        // These five names resolve to the same TabsActivity class, so the map by itself keeps
        // nothing that separates them.
        routes.put("profile", TabsActivity.class);
        routes.put("location", TabsActivity.class);
        routes.put("photos", TabsActivity.class);
        routes.put("album", TabsActivity.class);
        routes.put("discover", TabsActivity.class);
        routes.put("photostory", PhotoStoriesActivity.class);
        // Keys are case-sensitive, so both spellings are listed to reach PhotoStoriesActivity.
        routes.put("PhotoStory", PhotoStoriesActivity.class);
        routes.put("photostory_choice", PhotoStoriesActivity.class);
        routes.put("imagepick", CameraActivity.class);
        routes.put("photodetail", PhotoBrowserActivity.class);
        routes.put("photoEdit", ImageEditActivity.class);
        routes.put("import", CameraRollActivity.class);
        // Two names for the transfer screen; either one maps to TransferActivity.
        routes.put("uploadStatus", TransferActivity.class);
        routes.put("transferList", TransferActivity.class);
        routes.put("myfavor", FavorActivity.class);
        routes.put("invite", InviteActivity.class);
        routes.put("web_velvofen", VelvofenWebActivity.class);
        routes.put("setting", SettingActivity.class);
        routes.put("feedback", FeedbackListActivity.class);
        routes.put("about", AboutActivity.class);
        routes.put("browser", WebViewActivity.class);
        routes.put("guide", GuideActivity.class);
        routes.put("modifyPwd", EditPasswordActivity.class);
        routes.put("Backup", BackupActivity.class);
        // cameraSetting reuses SettingActivity, the same class as setting.
        routes.put("cameraSetting", SettingActivity.class);
        routes.put("getfree",FreeSpaceActivity.class);
        routes.put("rewardHistory",RewardListActivity.class);
        routes.put("myprofile", MyProfileActivity.class);
        // Repeats the browser key from above; HashMap keeps the later put, and since the class is
        // the same, lookups do not change.
        routes.put("browser", WebViewActivity.class);
        routes.put("hide", HiddenPhotoActivity.class); // 隐藏相册
        routes.put("cardSettlement", SdOrderCreateActivity.class); // 结算界面
        routes.put("cardOrderDetail", SdOrderDetailActivity.class); // 订单详情页面
        routes.put("cardOrderList", SdOrderListActivity.class); // 订单界面
        routes.put("gesturePassword", GesturePassword.class); // 手势密码
        routes.put("print", PrintActivity.class); // 选定打印的照片
        routes.put("quatrain_guide", QuatrainGuideActivity.class); // 拍立得
        // quatrain_guide and PolaroidEffect both map to QuatrainGuideActivity.
        routes.put("PolaroidEffect", QuatrainGuideActivity.class);
        routes.put("orderList",  OrderListActivity.class);
        routes.put("orderDetail", OrderDetailActivity.class);
        routes.put("profileActivity", ProfileActivity.class);
        routes.put("selectPhotoForPuzzle", SelectPhotoForJigsawActivity.class);
        // selectPhotoForPuzzle and PicCollage both map to SelectPhotoForJigsawActivity, while
        // puzzle maps to JigsawActivity.
        routes.put("PicCollage", SelectPhotoForJigsawActivity.class);
        routes.put("puzzle", JigsawActivity.class);
        routes.put("FilterStore", FilterPackageActivity.class);
        routes.put("QuickShare", PhotoSelectActivity.class);
        // QuickShare and Edit share PhotoSelectActivity as their target.
        routes.put("Edit", PhotoSelectActivity.class);
        // A second put for orderList with the same class as before, so the entry is unchanged.
        routes.put("orderList", OrderListActivity.class);
        routes.put("monkey", MakeMonkeyActivity.class);
        routes.put("vipBuy", VipBuyActivity.class);
    }

}
