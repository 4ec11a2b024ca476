/*
 * Profile screen: shows the current user's avatar, name and VIP state, and a menu list built from
 * the server's profile menu. onCreate finds the views, registers a user-change listener and a
 * share callback, and may send camera-roll and storage info, at most once per 24 hours. It then
 * sets up the adapter before loading the menu. A menu tap is routed by the scheme of its target:
 * app links go through UrlRouter with analytics and red-dot clearing, web links carry a title and
 * a token flag, and anything else goes to ActionDispatcher. onDestroy drops pending posts and
 * unregisters the user listener.
 */
package me.velvofen.album;

import android.content.Intent;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannedString;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.ProfileMenuApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.model.CameraRollInfo;
import com.solsator.sdk.model.IMenu;
import com.solsator.sdk.model.Menu;
import com.solsator.sdk.model.ProfileMenu;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.MediaStoreUtils;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;
import com.solsator.sdk.util.StorageUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.PhotoCache;
import me.velvofen.analytics.Analytics;
import me.velvofen.service.ActionDispatcher;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.Upgrade2tbUtils;
import me.velvofen.util.UrlRouter;
import me.velvofen.widget.menu.MenuListAdapter;

public class ProfileActivity extends BaseActivity implements AdapterView.OnItemClickListener {

  MenuListAdapter menuAdapter;
  /**
   * loadMenus replaces this list rather than filling it, so refreshMenuList must hand the new list
   * to the adapter.
   */
  private ArrayList<Menu> menus = new ArrayList<>();

  private ListView menuList;
  private SimpleDraweeView headPicView;
  private TextView usernameView;
  private TextView vipBuyButton;
  private ImageView vipIcon;

  /**
   * Created along with the activity, so runnables posted to it run on the main thread and can
   * touch views.
   */
  private Handler handler = new Handler();
  User.OnUserChangedListener userChangedListener = new User.OnUserChangedListener() {
    @Override
    public void onUserChanged(User user) {
      // The update is posted to the handler instead of run directly, so the name, avatar and VIP
      // views are changed on the handler's thread.
      handler.post(new Runnable() {
        @Override
        public void run() {
          setUsername(SolsatorSdk.currentUser.getNickname());
          loadHeadPic();
          updateVipState(SolsatorSdk.currentUser.isValidVip());
        }
      });
    }
  };

  @Override
  public String getPageName() {
    return "ProfileActivity";
  }

  @Override
  public void onBackPressed() {
    // Finishes without calling super so that the zoom-out transition replaces the default one.
    finish();
    overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
  }

  @Override
  public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_profile);
    setupToolbar(R.string.setting_title);

    View profileTopLayout = findViewById(R.id.profile_top_layout);
    // Making the header focusable and asking for focus gives it the screen's first focus.
    profileTopLayout.setFocusable(true);
    profileTopLayout.setFocusableInTouchMode(true);
    profileTopLayout.requestFocus();
    menuList = (ListView) this.findViewById(R.id.profile_menulist);
    headPicView = (SimpleDraweeView) this.findViewById(R.id.profile_headpic);
    usernameView = (TextView) this.findViewById(R.id.profile_username);
    vipBuyButton = (TextView) this.findViewById(R.id.tv_vip_buy);
    vipIcon = (ImageView) this.findViewById(R.id.iv_vip_icon);
    // These calls use the views found just above, so they must stay after the findViewById lines.
    updateVipState(SolsatorSdk.currentUser.isValidVip());
    refreshUserHead();
    setUsername(SolsatorSdk.currentUser.getNickname());

    profileTopLayout.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View view) {
        UrlRouter.openUrl(view.getContext(), "myprofile");
      }
    });
    // 添加分享回调接口
    Upgrade2tbUtils.setShareCallback(new ProfileCallback(this));
    // 添加用户变动接口
    SolsatorSdk.currentUser.registerOnUserChangedListener(userChangedListener);
    // VIP信息
    vipBuyButton.setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        UrlRouter.openUrl(ProfileActivity.this, "vipBuy");
      }
    });

    sendUserDataIfNeeded();
    initMenuList();
    loadProfileMenu();
  }

  @Override
  public void onDestroy() {
    super.onDestroy();
    // Removes pending posts, such as a user update or a queued storage sync, so they do not run
    // after the activity is destroyed.
    if (handler != null) {
      handler.removeCallbacksAndMessages(null);
    }
    if (userChangedListener != null) {
      SolsatorSdk.currentUser.unregisterOnUserChangedListener(userChangedListener);
    }
  }

  @Override
  public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
    Menu menu = (Menu) menuAdapter.getItem(position);
    this.onMenuClicked(menu);
  }

  @Override
  public void onResume() {
    super.onResume();
    // Runs on every resume, so a changed avatar or a newly set red-dot flag appears when the user
    // comes back to this screen.
    loadHeadPic();
    updateRedDots();
    initAnalytics();
  }

  /**
   * A subtitle from the server is used as is. For the getfree item the target is also forced to
   * the app link, and the subtitle shows the cached size times 1024 as bytes; for example, 2048
   * becomes 2,097,152 bytes before formatting. A size of zero or less shows "0 MB". Every other
   * item gets an empty string, which loadMenus skips.
   */
  private String getMenuSubtitle(IMenu menu) {
    if (menu.getSubTitle() != null) {
      return menu.getSubTitle();
    }
    if ("getfree".equals(menu.getClick())) {
      menu.setTarget("velvofen://getfree");
      long usedBytes = PhotoCache.getInstance().getTotalSize() * 1024L;
      if (usedBytes <= 0) {
        return String.format(getString(R.string.profile_fragment_storage_usage), "0 MB");
      }
      return String.format(getString(R.string.profile_fragment_storage_usage),
          Formatter.formatFileSize(this, usedBytes));
    }

    return "";
  }

  /**
   * Called from the AsyncTask's background thread. The sync is posted to the handler so that it
   * runs on the handler's thread, and the two space values are read only when it runs.
   */
  private void sendCameraRollInfo(final CameraRollInfo info) {
    if (handler != null) {
      handler.post(new Runnable() {
        @Override
        public void run() {
          StorageApi api = new StorageApi();

          api.syncUserData(StorageUtil.getPrimaryUsableSpace(),
              StorageUtil.getPrimaryFreeSpace(),
              info,
              null);
        }
      });
    }
  }

  /**
   * A null menu, null data or empty target is ignored. For app links, the about and feedback cases
   * also reset their stored preference flags, so updateRedDots will not turn those dots back on.
   */
  private void onMenuClicked(Menu menu) {
    if (menu == null) {
      return;
    }
    IMenu menuItem = menu.getData();
    if (menuItem == null) {
      return;
    }
    String target = menuItem.getTarget();
    if (TextUtils.isEmpty(target)) {
      return;
    } else if (target.startsWith("velvofen://")) {
      markMenuRead(menuItem);
      UrlRouter router = new UrlRouter(target);
      String action = router.getBaseUrl();
      if (!TextUtils.isEmpty(action)) {
        switch (action) {
          case "cameraSetting":
            Analytics.onEvent("event_profile_setting");
            break;
          case "about":
            PreferenceUtil.putBoolean("show_new_vision_red_dot", false);
            Analytics.onEvent("event_profile_about");
            break;
          case "feedback":
            PreferenceUtil.putBoolean("feedBackHint", false);
            Analytics.onEvent("event_profile_feedback");
            break;
          case "getfree":
            Analytics.onEvent("event_profile_get_free");
            break;
          case "web_velvofen":
            Analytics.onEvent("event_profile_pc");
            ActivityNavigator.openAccountPage(ProfileActivity.this);
            break;
          default:
            break;
        }
      }

      // web_velvofen already opened the account page above, so the router is not started for it.
      if (!TextUtils.equals(target, "velvofen://web_velvofen")) {
        router.start(this);
      }
      return;
    } else if (target.startsWith("http://") || target.startsWith("https://")) {
      // Web targets open through the router with the menu title and the item's token flag added as
      // parameters.
      UrlRouter router = new UrlRouter(target);
      router.putParam("title", menu.getTitle());
      router.putParam("needTaken", menuItem.getNeedToken());
      router.start(this);
      return;
    }

    // Targets that are neither app links nor web links go to ActionDispatcher.
    ActionDispatcher.dispatch(target, this);
  }

  /**
   * When block 1 is missing, the previous menu list stays as it is.
   */
  private void loadMenus(ProfileMenu menu) {
    if (menu.getBlock_1() == null) {
      return;
    }
    menus = new ArrayList<>();
    for (IMenu menuItem : menu.getBlock_1()) {
      Menu m = new Menu();
      m.setIcon(menuItem.getIcon());
      m.setTitle(getMenuTitle(menuItem));
      // getMenuSubtitle may rewrite the getfree target, so it runs before the target is read for
      // the uri below.
      String subTitle = getMenuSubtitle(menuItem);
      if (!TextUtils.isEmpty(subTitle)) {
        m.setSubTitle(new SpannedString(subTitle));
      }
      if (!TextUtils.isEmpty(menuItem.getTarget())) {
        m.setUri(menuItem.getTarget());
      }
      m.setTag(menuItem.getTag());
      m.setData(menuItem);
      // Dividers are drawn under the getfree and pc items only.
      m.setDivider("getfree".equals(menuItem.getClick()) || "pc".equals(menuItem.getClick()));

      menus.add(m);
    }
    refreshMenuList();
  }

  private String getMenuTitle(IMenu menuItem) {
    if (!TextUtils.isEmpty(menuItem.getTitle())) {
      return menuItem.getTitle();
    }
    return "";
  }

  private void setUsername(String nickname) {
    // An empty nickname falls back to the account username.
    if (!TextUtils.isEmpty(nickname)) {
      usernameView.setText(nickname);
    } else {
      usernameView.setText(SolsatorSdk.currentUser.getUsername());
    }
  }

  private void updateVipState(boolean vip) {
    // VIP users see a renewal label on a grey outlined button. Other users see the premium plan
    // label in white on an orange filled button.
    vipBuyButton.setText(vip ? R.string.at_vip_renewal : R.string.at_vip_premiumplan);
    vipBuyButton.setBackgroundDrawable(getResources().getDrawable(vip ? R.drawable.corner_round_20radius_bdbbbfline : R.drawable.corner_round_20radius_ff6000bg));
    vipBuyButton.setTextColor(Color.parseColor(vip ? "#788088" : "#FFFFFF"));
    // The padding is set after the background so that the horizontal padding is always 17dp,
    // whatever padding the new drawable carries.
    vipBuyButton.setPadding(CoordinateValidator.dpToPx(this, 17.0F), 0, CoordinateValidator.dpToPx(this, 17.0F), 0);
    vipBuyButton.setVisibility(View.INVISIBLE);
    vipIcon.setImageResource(vip ? R.drawable.at_vip_icon : R.drawable.at_unvip_icon);
  }

  /**
   * The stored time is updated as soon as this returns true, before any data is sent. For example,
   * a stored 0 returns true, while a time stored 23 hours ago returns false. If the clock has gone
   * back, now - pre is negative and this returns false until the gap is covered.
   */
  public static boolean shouldSendUserData() {
    long now = System.currentTimeMillis();
    long pre = PreferenceStore.getLong("send_user_data_time");

    if (pre == 0 || now - pre >= 24 * 60 * 60 * 1000L) {
      PreferenceStore.putLong("send_user_data_time", now);
      return true;
    }

    return false;
  }

  private void loadProfileMenu() {
    // loadMenus refreshes only when block 1 exists, so this call also covers the null case. It
    // needs initMenuList to have run first. The server's new answer then replaces the last one.
    loadMenus(ProfileMenuApi.getProfileMenu(new BaseApi.ResultCallback<ProfileMenu>() {
      @Override
      public void onResult(boolean success, ProfileMenu menu) {
        // Results that arrive after the activity has started finishing are dropped.
        if (!isFinishing()) {
          loadMenus(menu);
        }
      }
    }));
    refreshMenuList();
  }

  /**
   * The adapter is told to redraw only when a dot actually goes from on to off.
   */
  private void markMenuRead(IMenu menu) {
    if ("feedback".equals(menu.getClick())) {
      if (menuAdapter.isFeedbackRedDot()) {
        menuAdapter.setFeedbackRedDot(false);
        menuAdapter.notifyDataSetChanged();
      }
    }

    if ("about".equals(menu.getClick())) {
      if (menuAdapter.isAboutRedDot()) {
        menuAdapter.setAboutRedDot(false);
        menuAdapter.notifyDataSetChanged();
      }
    }
  }

  private void sendUserDataIfNeeded() {
    if (shouldSendUserData()) {
      // The media store is read in the background. The upload itself is handed to
      // sendCameraRollInfo, and onPostExecute adds nothing.
      new AsyncTask<Void, Void, Boolean>() {
        @Override
        protected Boolean doInBackground(Void... params) {
          CameraRollInfo info = MediaStoreUtils.getCameraRollInfo(ProfileActivity.this);
          sendCameraRollInfo(info);
          return true;
        }

        @Override
        protected void onPostExecute(Boolean ret) {
          super.onPostExecute(ret);
        }
      }.execute();
    }
  }

  private void initMenuList() {
    // The adapter starts out with the same list object as menus; later loads pass a new list
    // through setMenus.
    menuAdapter = new MenuListAdapter(this, menus);
    menuList.setAdapter(menuAdapter);
    menuList.setOnItemClickListener(this);
  }

  private void refreshMenuList() {
    // Returns early if it runs before initMenuList has created the adapter.
    if (menuAdapter == null) {
      return;
    }
    menuAdapter.setMenus(menus);
    CoordinateValidator.adjustHeight(menuList);
    menuAdapter.notifyDataSetChanged();
  }

  private void refreshUserHead() {
    loadHeadPic();
  }

  private void loadHeadPic() {
    // Shows the remote avatar when a URL is set, and the bundled default icon otherwise.
    if (!TextUtils.isEmpty(SolsatorSdk.currentUser.getHeadpic())) {
      ImageCacheHelper.showUrl(SolsatorSdk.currentUser.getHeadpic(), headPicView);
    } else {
      ImageCacheHelper.showResource(R.drawable.headicon_o, headPicView);
    }
  }

  private void updateRedDots() {
    // This only turns dots on, from the stored flags; markMenuRead turns them off.
    if (PreferenceUtil.getBoolean("feedBackHint")) {
      menuAdapter.setFeedbackRedDot(true);
      menuAdapter.notifyDataSetChanged();
    }

    if (PreferenceUtil.getBoolean("show_new_vision_red_dot")) {
      menuAdapter.setAboutRedDot(true);
      menuAdapter.notifyDataSetChanged();
    }
  }

  /**
   * A static class holding a weak reference, so the callback kept by Upgrade2tbUtils does not keep
   * a finished activity alive. Success reloads the profile menu and failure opens
   * FreeSpaceActivity, and both do nothing once the activity is gone or finishing.
   */
  private static class ProfileCallback implements Upgrade2tbUtils.ShareCallback {
    private WeakReference<ProfileActivity> activityRef;

    public ProfileCallback(ProfileActivity activity) {
      this.activityRef = new WeakReference<>(activity);
    }

    @Override
    public void onShareSuccess() {
      ProfileActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      activity.loadProfileMenu();
    }

    @Override
    public void onShareFailure() {
      ProfileActivity activity = activityRef.get();
      if (activity == null || activity.isFinishing()) {
        return;
      }
      activity.startActivity(new Intent(activity, FreeSpaceActivity.class));
    }
  }
}
