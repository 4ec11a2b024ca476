package me.velvofen.about;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.IMenu;
import com.solsator.sdk.model.Menu;
import com.solsator.sdk.model.Update;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.PreferenceUtil;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.VelvofenLauncher;
import me.velvofen.app.BaseActivity;
import me.velvofen.service.ActionDispatcher;
import me.velvofen.util.UiHelper;
import me.velvofen.util.UpdateHelper;
import me.velvofen.util.UrlRouter;
import me.velvofen.widget.menu.MenuListAdapter;

/**
 * About screen. It builds its menu from VelvofenLauncher.getAboutMenus(), routes taps by target and
 * runs the manual update check with download progress.
 */
public class AboutActivity extends BaseActivity implements AdapterView.OnItemClickListener, BaseApi.BusinessCallback {

    /**
     * buildMenus replaces this list rather than editing it, and handleMenuSuccess then hands the
     * new list to the adapter. onItemClick indexes it by row position, so it must be the list the
     * adapter shows.
     */
    private ArrayList<Menu> menus = new ArrayList<Menu>();
    private MenuListAdapter menuadapter;
    private ProgressDialog progressDialog;
    /**
     * Both dismiss listeners set this to false and nothing sets it back. After the first dismiss,
     * updateProgress never shows the dialog again for this activity instance.
     */
    private boolean dialogShowing = true;//ProgressDialog未被关闭时为true
    /**
     * Reset to false when a check starts and set to true if the loading dialog is cancelled. Both
     * check callbacks then skip all UI work, so a reply that arrives after a cancel is ignored.
     */
    private boolean cancelled;

    private DownloadProgressReceiver downloadReceiver;

    /**
     * Shows the dialog only if it exists, has not been dismissed and the "sp_popup_install"
     * preference is true. Otherwise the progress value is dropped.
     */
    private void updateProgress(int progress) {
        if (progressDialog != null && dialogShowing && PreferenceUtil.getBoolean("sp_popup_install")) {
            progressDialog.show();
            progressDialog.setProgress(progress);
        }

        // Replaces the listener from initProgressDialog. From the first progress update on,
        // dismissing the dialog also stops listening for further broadcasts.
        progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
                unregisterDownloadReceiver();
            }
        });

    }

    /**
     * Builds a fresh list on each call, so rows from an earlier call never pile up.
     */
    private void buildMenus(ArrayList<IMenu> iMenus) {
        menus = new ArrayList<Menu>();
        Logger.info("zzzzzz  %d", iMenus.size());
        for (IMenu iMenu : iMenus) {
            // Guide entries are never shown as rows.
            if(iMenu.getTarget().startsWith("velvofen://guide")) {
                continue;
            }

            Menu menu = new Menu();
            // indexOf returns the first equal element, so only the input's first entry, or any
            // entry equal to it, gets a divider. If that first entry is a guide entry, no row gets
            // one.
            if(iMenus.indexOf(iMenu) == 0) {
                menu.setDivider(true);
            } else {
                menu.setDivider(false);
            }
            menu.setTitle(iMenu.getTitle());
            // Target matching is case-insensitive, so "Version" and "VERSION" both get the version
            // subtitle.
            if(TextUtils.equals(iMenu.getTarget().toLowerCase(), "version")) {
                String subTitle;
                // Only the daily@Velvofen channel gets an environment suffix, e.g. appVersion "2.0"
                // becomes "2.0(DAILY)". Any environment other than PREVIEW or DAILY is labelled
                // DEVELOP.
                if(SolsatorSdk.channel.equals("daily@Velvofen")) {
                    String version = SolsatorSdk.appVersion;
                    if(SolsatorSdk.env.equals(SolsatorSdk.Environment2.PREVIEW)) {
                        version = version + "(PREVIEW)";
                    } else if(SolsatorSdk.env.equals(SolsatorSdk.Environment2.DAILY)) {
                        version = version + "(DAILY)";
                    } else {
                        version = version + "(DEVELOP)";
                    }
                    subTitle = version;
                } else {
                    subTitle = SolsatorSdk.appVersion;
                }
                // The subtitle is parsed as HTML, not shown as plain text.
                menu.setSubTitle(Html.fromHtml(subTitle));
            } else if(TextUtils.equals(iMenu.getTarget().toLowerCase(), "checkversion")) {
                String newVersion = PreferenceUtil.getString("update_version_id");
                boolean displayNewVersion = PreferenceUtil.getBoolean("update_has_new_version");
                String subTitle;
                // Offers the stored version only when the flag is set and it differs from the
                // running one. For example, a stored "2.1" with app "2.0" gives has_update("2.1"),
                // while a stored "2.0" gives no_update.
                if (displayNewVersion && !newVersion.equals(SolsatorSdk.appVersion)) {
                    subTitle = getResources().getString(R.string.has_update,newVersion);
                } else {
                    subTitle = getResources().getString(R.string.no_update);
                }
                menu.setSubTitle(Html.fromHtml(subTitle));
            } else if(iMenu.getClick() != null && "Terms of Service".equals(iMenu.getClick())) {
                // The target is rewritten on the IMenu too, because onItemClick reads
                // iData.getTarget() and not the Menu's own target.
                iMenu.setTarget(VelvofenLauncher.getTermsOfServiceUrl());
                menu.setTarget(VelvofenLauncher.getTermsOfServiceUrl());
            } else if(iMenu.getClick() != null && "Privacy Policy".equals(iMenu.getClick())) {
                iMenu.setTarget(VelvofenLauncher.getPrivacyPolicyUrl());
                menu.setTarget(VelvofenLauncher.getPrivacyPolicyUrl());
            } else {
                // Entries with no special handling keep their raw target as the row's uri.
                menu.setUri(iMenu.getTarget());
            }
            // onItemClick returns early for rows whose data or target is null.
            menu.setData(iMenu);
            menus.add(menu);
        }
    }

    /**
     * Progress runs from 0 to 100. This first listener only records the dismiss; updateProgress
     * later swaps in one that also unregisters the receiver.
     */
    private void initProgressDialog() {
        this.progressDialog = new ProgressDialog(this);
        this.progressDialog.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
        this.progressDialog.setMax(100);
        this.progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                dialogShowing = false;
            }
        });
    }

    /**
     * Only redraws the existing rows; buildMenus is not run again.
     */
    private void refreshMenuAdapter() {
        if(menuadapter != null) {
            menuadapter.notifyDataSetChanged();
        }
    }

    private void registerDownloadReceiver() {
        IntentFilter filter = new IntentFilter("me.velvofen.service.UpdateService.BROADCAST");
        // Unregistering first means a repeated update check replaces the receiver instead of
        // registering a second one.
        unregisterDownloadReceiver();
        this.downloadReceiver = new DownloadProgressReceiver();
        registerReceiver(downloadReceiver, filter);
    }

    private void unregisterDownloadReceiver() {
        // The null check makes repeated calls harmless. This runs from the dismiss listener,
        // onStop and registerDownloadReceiver.
        if(this.downloadReceiver != null) {
            unregisterReceiver(this.downloadReceiver);
            this.downloadReceiver = null;
        }
    }

    private class DownloadProgressReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent == null) return;

            if (progressDialog == null) return;

            // A broadcast without the extra reads as 0 and so hides the dialog.
            int progress = intent.getIntExtra("download_progress", 0);
            Log.d("AboutActivity", "Receive Download progress: " + progress);
            // Only values from 1 to 99 are shown. For example, 100 at completion hides the dialog.
            // hide() does not dismiss it, so the receiver stays registered and a later in-range
            // value shows the dialog again.
            if (progress > 0 && progress < 100) {
                updateProgress(progress);
            } else {
                progressDialog.hide();
            }
        }
    }

    @Override
    public String getPageName() {
        return "AboutActivity";
    }

    /**
     * Does nothing, so the list keeps whatever rows it had.
     */
    public void handleMenuFailure(BusinessResponse businessResponse, ArrayList<IMenu> data, String message) {
    }

    /**
     * menuadapter must already exist; onCreate creates it before calling here.
     */
    public void handleMenuSuccess(BusinessResponse msg, ArrayList<IMenu> iMenus, String successMessage) {
        buildMenus(iMenus);
        menuadapter.setMenus(menus);
        menuadapter.notifyDataSetChanged();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);

        // Created before handleMenuSuccess runs at the end of onCreate, which would otherwise hit
        // a null adapter.
        menuadapter = new MenuListAdapter(this);
        setupToolbar(R.string.about_title);

        TextView channel = (TextView) findViewById(R.id.channel);
        channel.setVisibility(View.GONE);

        menuadapter.setMenus(menus);
        ListView menuListView = (ListView)this.findViewById(R.id.about_list);
        menuListView.setAdapter(menuadapter);
        menuListView.setOnItemClickListener(this);

        // Created here so the progress receiver always has a dialog once a check can start.
        initProgressDialog();

        // Menus come from VelvofenLauncher without a request, so the success path runs directly
        // with a null response. The list is filled before first display.
        handleMenuSuccess(null, VelvofenLauncher.getAboutMenus(), "");
    }

    @Override
    public void onFailure(BusinessResponse businessResponse, Object o, String message) {
        // BusinessCallback entry for a failed menu request; the result object is cast to the menu
        // list.
        handleMenuFailure(businessResponse, (ArrayList<IMenu>)o, message);
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long l) {
        // position maps straight into menus because the adapter was given this same list.
        Menu menu = menus.get(position);
        IMenu iData = menu.getData();
        if(iData == null || iData.getTarget() == null) {
            return;
        }

        String target = iData.getTarget();
        Logger.debug("AboutActivity", "target " + target);
        // Links using the app's own scheme are checked first, then web links, then plain keywords.
        if (target.startsWith("velvofen://")) {
            UrlRouter router = new UrlRouter(iData.getTarget());
            router.start(this);
        } else if(target.startsWith("http://")||target.startsWith("https://")){
            final UrlRouter router = new UrlRouter(iData.getTarget());
            router.putParam("title", menu.getTitle());
            // Web pages also get the row title and the IMenu's token flag, under the key
            // "needTaken".
            router.putParam("needTaken",menu.getData().getNeedToken());
            router.start(this);
        } else {
            // Like buildMenus, this compares the target case-insensitively.
            if (TextUtils.equals(iData.getTarget().toLowerCase(), "checkversion")) {
                cancelled = false;
                // The loading dialog is cancellable; cancelling only raises the flag and does not
                // stop the request.
                CoordinateValidator.showLoading(this, null, R.string.checking, true, new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                        cancelled = true;
                    }
                });

                UpdateHelper.checkUpdate(new BaseApi.BusinessCallback() {
                    public void handleCheckSuccess(BusinessResponse msg, Update update, String message) {
                        if (!cancelled) {
                            CoordinateValidator.dismissLoading();
                            refreshMenuAdapter();

                            // 设置弹框显示时间
                            PreferenceUtil.putLong("update_apk_remind_time", System.currentTimeMillis());
                            // The reminder time is written before the level check, so a check that
                            // finds no update still records it.
                            if (update.getUpgradeLevel() != 0) {
                                // 如果需要更新，显示更新dialog
                                PreferenceUtil.putBoolean("show_new_vision_red_dot", true);

                                UpdateHelper.showUpdateDialog(AboutActivity.this, update.getMessage(), update.getUrl(), update.geteTag());

                                // 同时进行更新进度监听
                                registerDownloadReceiver();
                            } else {
                                // Level 0 means no update: a toast is shown and no receiver is
                                // registered.
                                UiHelper.showToast(AboutActivity.this, R.string.no_update);
                            }
                        }
                    }

                    public void handleCheckFailure(BusinessResponse msg, Update update, String message) {
                        if (!cancelled) {
                            CoordinateValidator.dismissLoading();
                            // The toast text comes from the response description, so msg must not
                            // be null here.
                            UiHelper.showToastMessage(AboutActivity.this, msg.getDescription());
                        }
                    }

                    @Override
                    public void onSuccess(BusinessResponse businessResponse, Object o, String message) {
                        // The result object is cast to Update; handleCheckSuccess reads it without
                        // a null check.
                        handleCheckSuccess(businessResponse, (Update) o, message);
                    }
                    @Override
                    public void onFailure(BusinessResponse businessResponse, Object o, String message) {
                        handleCheckFailure(businessResponse, (Update) o, message);
                    }
                });
            } else {
                // Any other keyword is handed to ActionDispatcher together with this activity.
                ActionDispatcher.dispatch(target, this);
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops progress updates while the screen is not visible; only the next update check
        // registers a new receiver.
        unregisterDownloadReceiver();
    }

    @Override
    public void onSuccess(BusinessResponse businessResponse, Object o, String message) {
        // BusinessCallback entry for menu requests, passing the result list to handleMenuSuccess.
        handleMenuSuccess(businessResponse, (ArrayList<IMenu>)o, message);
    }
}
