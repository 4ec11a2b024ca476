/*
 * Shows and edits the signed-in user's profile, reading and writing the shared
 * SolsatorSdk.currentUser. onCreate fills the nickname and avatar from the cached user, and the
 * first onResume after it reloads the user from the server. That reload merges changed fields into
 * currentUser with updateUserInfo and redraws every row with refreshView. The email, phone,
 * password, refund and account-removal rows open other screens or web pages. A new avatar goes
 * from the source dialog to onActivityResult, which writes it to a file, then to uploadHeadpic,
 * whose progress callback posts to handler, which calls updateProfile with the uploaded key;
 * nickname edits also end in updateProfile.
 */
package me.velvofen.profile;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONObject;
import com.facebook.drawee.view.SimpleDraweeView;
import com.tuya.smart.jsbridge.utils.TuyaWebUrlManager;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.ImageUrlBuilder;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.transfer.UploadClient;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.FileUtils2;
import com.solsator.sdk.util.ImageUtils;
import com.solsator.sdk.util.Logger;
import com.solsator.sdk.util.StorageUtil;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.AppManager;
import me.velvofen.app.BaseActivity;
import me.velvofen.crop.CropActivity;
import me.velvofen.login.AlreadyBindActivity;
import me.velvofen.login.ForgetPasswordAndValidation;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.LoginUtils;
import me.velvofen.util.UrlRouter;

public class MyProfileActivity extends BaseActivity {
    // third party icon resource map
    private static Map<Integer, Integer> iconResMap;

    static {
        // Keys are matched against regFrom in refreshAccountBinding; key 2 has no entry, and
        // refreshAccountBinding skips regFrom 2.
        iconResMap = new HashMap<>();
        iconResMap.put(0, R.drawable.rocket_share_email);
        iconResMap.put(1, R.drawable.share_qq);
        iconResMap.put(3, R.drawable.share_qq);
        iconResMap.put(4, R.drawable.share_sina_weibo);
        iconResMap.put(5, R.drawable.share_facebook);
        iconResMap.put(6, R.drawable.share_twitter);
        iconResMap.put(7, R.drawable.share_wechat);
    }

    // headpic
    private LinearLayout headpicLayout;
    private SimpleDraweeView headpicView;

    // nickname
    private RelativeLayout nicknameLayout;
    private TextView nicknameText;

    // phone
    private View unverifyPhoneLayout, verifyPhoneLayout;
    private TextView unverifyPhoneText;
    private TextView verifyPhoneText;

    // email
    private RelativeLayout unverifyEmailLayout, verifyEmailLayout;
    private TextView unverifyEmailText;
    private TextView verifyEmailText;

    // account
    private RelativeLayout bindAccountLayout;
    private TextView accountText;
    private ImageView accountImage;

    // password
    private LinearLayout editPasswordLayout;
    private TextView passwordText;

    private LinearLayout unregisterLayout;

    // dialog
    private Dialog chooseSourceDialog;

    /**
     * Read once in onCreate; refreshView and refreshAccountBinding keep using this copy after a
     * server reload, because updateUserInfo does not touch the registration source.
     */
    private int regFrom;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_profile);
        setupToolbar(R.string.my_profile_title);

        // SolsatorSdk.currentUser must already be set, since onCreate dereferences it without a
        // null check.
        regFrom = SolsatorSdk.currentUser.getRegFrom();

        // Setting the shared flag here makes the onResume that follows creation reload the user
        // info.
        LoginUtils.allowRegionCheck = true;

        bindViews();

        showNickname(SolsatorSdk.currentUser);
        loadHeadpic(SolsatorSdk.currentUser);
        bindClickListeners();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloads only while the flag is set and clears it right after, so returning to this
        // screen later does not reload unless something sets LoginUtils.allowRegionCheck again.
        if (LoginUtils.allowRegionCheck) {
            fetchUserInfo();
            LoginUtils.allowRegionCheck = false;
        }
    }

    private void bindViews() {
        headpicLayout = (LinearLayout) this.findViewById(R.id.click_profile_headpic);
        nicknameLayout = (RelativeLayout) this.findViewById(R.id.click_edit_nickname);
        unverifyEmailLayout = (RelativeLayout) this.findViewById(R.id.click_unverify_email);
        verifyEmailLayout = (RelativeLayout) this.findViewById(R.id.click_verify_email);
        bindAccountLayout = (RelativeLayout) this.findViewById(R.id.click_bind_account);
        editPasswordLayout = (LinearLayout) this.findViewById(R.id.click_edit_password);
        unregisterLayout = (LinearLayout) findViewById(R.id.click_unregister);

        passwordText = (TextView) findViewById(R.id.user_password);
        nicknameText = (TextView) this.findViewById(R.id.my_profile_nickname);
        accountText = (TextView) this.findViewById(R.id.my_profile_account_text);
        accountImage = (ImageView) this.findViewById(R.id.my_profile_account_image);
        headpicView = (SimpleDraweeView) this.findViewById(R.id.my_profile_headpic);

        unverifyPhoneLayout = findViewById(R.id.click_unverify_phone);
        verifyPhoneLayout = findViewById(R.id.click_verify_phone);
        unverifyPhoneText = (TextView) this.findViewById(R.id.my_profile_unverify_phone);
        verifyPhoneText = (TextView) this.findViewById(R.id.my_profile_verify_phone);
        unverifyEmailText = (TextView) this.findViewById(R.id.my_profile_unverify_email);
        verifyEmailText = (TextView) this.findViewById(R.id.my_profile_verify_email);

        this.findViewById(R.id.login_out).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The analytics event is recorded before AppManager.logout runs.
                Analytics.onEvent("event_profile_logout");
                AppManager.logout(MyProfileActivity.this);
            }
        });
    }

    private void showNickname(User currentUser) {
        // Falls back to the username when the nickname is null or empty, e.g. nickname "" and
        // username "u100" shows "u100".
        String show = TextUtils.isEmpty(currentUser.getNickname()) ? currentUser.getUsername() : currentUser.getNickname();
        nicknameText.setText(show);
    }

    private void bindClickListeners() {
        headpicLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showImageSourceDialog(v.getContext());
            }
        });

        nicknameLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showNicknameEditor();
            }
        });
        unverifyEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // email activate
                Intent intent = new Intent(MyProfileActivity.this, ForgetPasswordAndValidation.class);
                // Opens ForgetPasswordAndValidation with mode 7; the unverified phone row uses the
                // same screen with mode 6, and the password-add case uses mode 5.
                intent.putExtra("mode", 7);
                MyProfileActivity.this.startActivity(intent);
            }
        });
        verifyEmailLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The verified email row passes 1 to AlreadyBindActivity.start, and the verified
                // phone row passes 0.
                AlreadyBindActivity.start(MyProfileActivity.this, 1);
            }
        });


        editPasswordLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent;
                // Only the edit and add states open a screen; any other password state, null
                // included, returns without navigating. refreshView hides this row for the none
                // state.
                if (User.PWDSTATE_EDIT.equals(SolsatorSdk.getCurrentUser().getPwdState())) {
                    // edit
                    intent = new Intent(MyProfileActivity.this, EditPasswordActivity.class);
                } else if (User.PWDSTATE_ADD.equals(SolsatorSdk.getCurrentUser().getPwdState())) {
                    // add
                    intent = new Intent(MyProfileActivity.this, ForgetPasswordAndValidation.class);
                    intent.putExtra("mode", 5);
                } else {
                    return;
                }
                ActivityNavigator.startIntent(MyProfileActivity.this, intent, 0, false);
            }
        });

        View viewRefund = findViewById(R.id.click_vip_refund);
        int vipVisibility = View.VISIBLE;

        // The refund row and its click handler exist only while SolsatorSdk.isVipNeedRefund() is
        // true.
        if (!SolsatorSdk.isVipNeedRefund()) {
            vipVisibility = View.GONE;
        } else {
            findViewById(R.id.click_vip_refund).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    TuyaWebUrlManager.startWebViewActivity(MyProfileActivity.this, "https://backup.photoapp.example/viprefund");
                }
            });
        }
        viewRefund.setVisibility(vipVisibility);

        unregisterLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url;
                // The page depends on CoordinateValidator.isChineseRegion() and opens through
                // showWebPage, with the unregister string as its title.
                if (CoordinateValidator.isChineseRegion()) {
                    url = "https://app-support.vendor.example/photoapp/delete";
                } else {
                    url = "https://app-support.vendor.example/photoapp/delete_en";
                }
                showWebPage(url, getString(R.string.my_profile_unregister));
            }
        });


        unverifyPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // phone activate
                Intent intent = new Intent(MyProfileActivity.this, ForgetPasswordAndValidation.class);
                intent.putExtra("mode", 6);
                MyProfileActivity.this.startActivity(intent);
            }
        });

        verifyPhoneLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                AlreadyBindActivity.start(MyProfileActivity.this, 0);
            }
        });
    }

    private void loadHeadpic(User user) {
        // A null or empty headpic URL falls back to the bundled default icon.
        if (!TextUtils.isEmpty(user.getHeadpic())) {
            ImageCacheHelper.showUrl(user.getHeadpic(), headpicView);
        } else {
            ImageCacheHelper.showResource(R.drawable.headicon_o, headpicView);
        }
    }

    // reloads the user info from the server, cancelling the loading dialog leaves the page
    private void fetchUserInfo() {
        CoordinateValidator.showLoadingDialogWithCancel(MyProfileActivity.this, null, R.string.loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActivityNavigator.finishWithTransition(MyProfileActivity.this, 1);
            }
        });
        UserApi userApi = new UserApi();
        // Only success refreshes the screen. On failure the loading indicator is hidden, and on
        // the first load the email, phone, account and password rows keep the visibility they were
        // inflated with, because refreshView has not yet run.
        userApi.getUserInfo(new BaseApi.BusinessCallback() {
            public void handleSuccess(BusinessResponse businessResponse, User user, String description) {
                CoordinateValidator.hideLoading();
                updateUserInfo(user);
                refreshView();
            }

            public void handleFailure(BusinessResponse businessResponse, User user, String description) {
                CoordinateValidator.hideLoading();
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, Object result, String description) {
                // Both untyped results are cast to User; handleFailure ignores its user argument.
                handleFailure(businessResponse, (User) result, description);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Object result, String description) {
                handleSuccess(businessResponse, (User) result, description);
            }
        });
    }


    /**
     * Copies each field that differs from SolsatorSdk.currentUser and saves once, and only if
     * something changed. For example, if only the email differs, that means one setEmail and one
     * saveData. A null user leaves everything untouched. The username and phone country code are
     * not copied, so refreshView uses the stored country code.
     */
    private void updateUserInfo(User user) {
        if (user == null) {
            return;
        }

        int status = user.getEmailState();
        boolean needSave = false;
        // status is reused for three int fields in turn: the email state, the bound phone, then
        // the social-user password value.
        Logger.debug("updateUserStatus", new Object[]{status});
        if (SolsatorSdk.currentUser.getEmailState() != status) {
            SolsatorSdk.currentUser.setEmailState(status);
            needSave = true;
        }

        status = user.getBindPhone();
        if (SolsatorSdk.currentUser.getBindPhone() != status) {
            SolsatorSdk.currentUser.setBindPhone(status);
            needSave = true;
        }

        status = user.getSocialUserSetPwd();
        if (SolsatorSdk.currentUser.getSocialUserSetPwd() != status) {
            SolsatorSdk.currentUser.setSocialUserSetPwd(status);
            needSave = true;
        }

        String param = user.getEmail();
        // Strings are compared with CoordinateValidator.isSameString, while the int fields and the
        // long attribute are compared with !=.
        if (!CoordinateValidator.isSameString(SolsatorSdk.currentUser.getEmail(), param)) {
            SolsatorSdk.currentUser.setEmail(param);
            needSave = true;
        }

        param = user.getPhone();
        if (!CoordinateValidator.isSameString(SolsatorSdk.currentUser.getPhone(), param)) {
            SolsatorSdk.currentUser.setPhone(param);
            needSave = true;
        }

        param = user.getSnsNickname();
        if (!CoordinateValidator.isSameString(SolsatorSdk.currentUser.getSnsNickname(), param)) {
            SolsatorSdk.currentUser.setSnsNickname(param);
            needSave = true;
        }

        param = user.getNickname();
        if (!CoordinateValidator.isSameString(SolsatorSdk.currentUser.getNickname(), param)) {
            SolsatorSdk.currentUser.setNickname(param);
            needSave = true;
        }

        param = user.getHeadpic();
        if (!CoordinateValidator.isSameString(SolsatorSdk.currentUser.getHeadpic(), param)) {
            SolsatorSdk.currentUser.setHeadpic(param);
            needSave = true;
        }

        String newPwdState = user.getPwdState();

        if (!CoordinateValidator.isSameString(SolsatorSdk.currentUser.getPwdState(), newPwdState)) {
            SolsatorSdk.currentUser.setPwdState(newPwdState);
            needSave = true;
        }

        long attribute = user.getAttribute();
        if (SolsatorSdk.currentUser.getAttribute() != attribute) {
            SolsatorSdk.currentUser.setAttribute(attribute);
            needSave = true;
        }

        if (needSave) {
            User.saveData(SolsatorSdk.currentUser);
        }
    }

    private void refreshView() {
        int emailStatus = SolsatorSdk.currentUser.getEmailState();
        Logger.debug("reloadView", new Object[]{"reloadView" + emailStatus});
        // The email rows change only for the four listed states; any other value leaves both rows
        // as they were.
        if (User.EMAIL_STATUS_VERIFYED == emailStatus) {
            verifyEmailLayout.setVisibility(View.VISIBLE);
            verifyEmailText.setText(SolsatorSdk.currentUser.getEmail());
            unverifyEmailLayout.setVisibility(View.GONE);
        } else if (User.EMAIL_STATUS_VERIFYING == emailStatus || emailStatus == User.EMAIL_STATUS_NO_VERIFY){
            Logger.debug("reloadView", new Object[]{"EMAIL_STATUS_VERIFYING"});
            unverifyEmailLayout.setVisibility(View.VISIBLE);
            unverifyEmailText.setText(SolsatorSdk.currentUser.getEmail());
            verifyEmailLayout.setVisibility(View.GONE);
        } else if (User.EMAIL_STATUS_NO_EMAIL == emailStatus) {
            // With no email the unverified row is shown but its text is not set, so it keeps
            // whatever the layout or an earlier refresh put there.
            unverifyEmailLayout.setVisibility(View.VISIBLE);
            verifyEmailLayout.setVisibility(View.GONE);
        }
        int phoneVerified = SolsatorSdk.currentUser.getBindPhone();
        // Any nonzero bindPhone value counts as verified.
        if (phoneVerified == 0) {
            // 未验证的
            unverifyPhoneLayout.setVisibility(View.VISIBLE);
            verifyPhoneLayout.setVisibility(View.GONE);
            // The unverified text comes from a string resource parsed as HTML, not from the phone
            // number.
            unverifyPhoneText.setText(Html.fromHtml(getResources().getString(R.string.unverify_phone)));
        } else {
            unverifyPhoneLayout.setVisibility(View.GONE);
            verifyPhoneLayout.setVisibility(View.VISIBLE);
            String phone = SolsatorSdk.currentUser.getPhone();
            String phoneCountryCode = SolsatorSdk.currentUser.getPhoneCountryCode();
            if (!TextUtils.isEmpty(phoneCountryCode)) {
                // The country code gets a plus sign in front, e.g. code "86" and phone "123"
                // display "+86123"; an empty code shows the phone alone.
                phone = "+" + phoneCountryCode + phone;
            }
            verifyPhoneText.setText(phone);
        }
        // isAccountBindable is false for regFrom 0, 1 and 2, so refreshAccountBinding only runs
        // for other registration sources.
        if (!isAccountBindable(regFrom)) {
            // 隐藏绑定账号的界面
            bindAccountLayout.setVisibility(View.GONE);
        } else {
            // 显示绑定账号的界面
            bindAccountLayout.setVisibility(View.VISIBLE);
            refreshAccountBinding();
        }
        // Nickname and avatar are redrawn from the merged user, replacing what onCreate showed
        // from the cached copy.
        showNickname(SolsatorSdk.currentUser);
        loadHeadpic(SolsatorSdk.currentUser);

        // A switch on a null String throws NullPointerException, so a missing pwdState is treated
        // as "none". "none" hides the row, "add" offers setting a password, and every
        // other value, including "edit", offers a reset.
        String pwdState = SolsatorSdk.getCurrentUser().getPwdState();
        switch (pwdState == null ? User.PWDSTATE_NONE : pwdState) {
            case User.PWDSTATE_NONE:
                editPasswordLayout.setVisibility(View.GONE);
                break;
            case User.PWDSTATE_ADD:
                editPasswordLayout.setVisibility(View.VISIBLE);
                passwordText.setText(R.string.set_password);
                break;
            default:
                editPasswordLayout.setVisibility(View.VISIBLE);
                passwordText.setText(R.string.reset_password);
        }
    }

    private void refreshAccountBinding() {
        // Shows the SNS nickname merged in by updateUserInfo; the icon is looked up in iconResMap
        // by regFrom.
        accountText.setText(SolsatorSdk.currentUser.getSnsNickname());
        if (regFrom != 2) {
            accountImage.setImageResource(iconResMap.get(regFrom));
        }
    }

    private void updateNickname(String newNickname, String newHeadpicKey) {
        // Called from showNicknameEditor with an empty headpic key, which makes updateProfile skip
        // its headpic branch; the null bitmap leaves the avatar view untouched.
        updateProfile(newNickname, newHeadpicKey, null);
    }

    private void showNicknameEditor() {
        // The prefilled text is the hint string when there is no nickname, and the displayed
        // nickname otherwise.
        DialogUtil.showInput(
                this,
                TextUtils.isEmpty(SolsatorSdk.currentUser.getNickname()) ? getString(R.string.edit_nickname_hint) : nicknameText.getText().toString(),
                getString(R.string.edit_nickname_title),
                null,
                new DialogUtil.InputCallback() {
                    @Override
                    public void onCancel() {
                        DialogUtil.dismiss();
                    }

                    @Override
                    public void onConfirm(String value) {
                        DialogUtil.dismiss();

                        // Only a value that differs from the displayed text is sent. When the
                        // nickname is empty the displayed text is the username, so confirming the
                        // unchanged username sends nothing.
                        if (!TextUtils.equals(nicknameText.getText().toString(), value)) {
                            updateNickname(value, "");
                        }
                    }
                });
    }

    @Override
    public String getPageName() {
        return "MyProfileActivity";
    }

    private void showImageSourceDialog(Context ctx) {
        LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        LinearLayout layout = (LinearLayout) inflater.inflate(R.layout.dialog_choose_image_source, null);
        bindDialogClicks(layout);

        TextView title = (TextView) layout.findViewById(R.id.choose_image_title);
        title.setText(getString(R.string.discover_choose_pic_source));

        // Kept in a field because sourceClickListener dismisses it, so a choice can only be
        // handled after this dialog has been shown.
        chooseSourceDialog = CoordinateValidator.showLayoutDialog(ctx, layout, R.style.Theme_CustomDialog_Animation);
    }

    private void bindDialogClicks(View layout) {
        layout.findViewById(R.id.choose_from_camera).setOnClickListener(sourceClickListener);
        layout.findViewById(R.id.choose_from_velvofen).setOnClickListener(sourceClickListener);
        layout.findViewById(R.id.choose_from_local).setOnClickListener(sourceClickListener);
        layout.findViewById(R.id.choose_cancel).setOnClickListener(sourceClickListener);
    }

    /**
     * Every button in the source dialog, cancel included, reaches the dismiss after the switch;
     * cancel has no case of its own.
     */
    private View.OnClickListener sourceClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            Bundle extras = new Bundle();
            // The 50 by 50 size goes to the camera as a nested "crop" bundle, to the picker as its
            // extras bundle, and to the crop intent as top-level extras.
            extras.putInt("outputX", 50);
            extras.putInt("outputY", 50);

            switch (v.getId()) {
                case R.id.choose_from_camera:
                    Intent cameraIntent = new Intent("me.velvofen.action.CAMERA");
                    cameraIntent.putExtra("camera_id", 1);
                    cameraIntent.putExtra("crop", extras);
                    // Request code 1 comes back to onActivityResult, which reads the image from
                    // the result's "data" extra.
                    startActivityForResult(cameraIntent, 1);
                    break;
                case R.id.choose_from_velvofen:
                    PhotoSelectActivity.start(MyProfileActivity.this,
                            null,
                            2,
                            null,
                            null,
                            R.anim.slide_in_right,
                            R.anim.slide_out_left,
                            8,
                            extras);
                    break;
                case R.id.choose_from_local:
                    Intent cropIntent = new Intent("me.velvofen.action.CROP");
                    // replaceExtras discards any existing extras, so the output size is copied in
                    // first and "return-data" is added after it.
                    cropIntent.replaceExtras(extras);
                    cropIntent.putExtra("return-data", true);
                    cropIntent.setClass(MyProfileActivity.this, CropActivity.class);
                    // Request code 3 is handled in onActivityResult the same way as the camera
                    // result.
                    startActivityForResult(cropIntent, 3);
                    break;
            }

            chooseSourceDialog.dismiss();
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Bitmap bitmap = null;
        // Any result other than RESULT_OK only shows the cancel toast.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1: // from camera
                case 2:
                case 3: // from crop local photo
                    try {
                        // A null data intent or null extras throws inside the try, gets printed,
                        // and leaves bitmap null, which leads to the image-load-failure toast
                        // below.
                        Bundle extras = data.getExtras();
                        bitmap = (Bitmap) extras.get("data");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                default:
                    Toast.makeText(this, R.string.network_error, Toast.LENGTH_LONG).show();
                    this.finish();
                    break;
            }

            if (bitmap != null) {
                // save bitmap to local storage
                byte[] bytes = ImageUtils.compressToBytes(bitmap, 200);
                String tempFilePath = StorageUtil.getShareDir() + "/" + SolsatorSdk.currentUser.getObjectId();
                boolean succeed = FileUtils2.writeBufferedBytes(bytes, tempFilePath);
                if (succeed) {
                    File temp = new File(tempFilePath);
                    uploadHeadpic(temp, bitmap);
                }
            } else {
                Toast.makeText(this, R.string.image_load_failure, Toast.LENGTH_LONG).show();
            }
        } else {
            Toast.makeText(this, R.string.cancel, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * The no-argument Handler binds to the looper of the thread that constructs the activity, so
     * the upload callbacks' messages are handled there. A message with what 1 carries a map
     * holding the bitmap and the cloud key; any other value means failure.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Hides the loading dialog from uploadHeadpic for either outcome; updateProfile then
            // shows its own.
            CoordinateValidator.hideLoading();
            if (msg.what == 1) {
                HashMap<String, Object> hashMap = (HashMap<String, Object>) msg.obj;
                Bitmap headpic = (Bitmap) hashMap.get("bitmap");
                String headpicCloudKey = (String) hashMap.get("headpicCloudKey");
                // The empty nickname makes updateProfile skip its nickname branch and change only
                // the headpic.
                updateProfile("", headpicCloudKey, headpic);
            } else {
                Toast.makeText(MyProfileActivity.this, R.string.network_error, Toast.LENGTH_LONG).show();
            }
        }
    };

    /**
     * 업로드 아바타
     */
    private void uploadHeadpic(File headpic, final Bitmap bitmap) {
        CoordinateValidator.showLoadingDialog(MyProfileActivity.this, "", R.string.loading, true);
        // The key puts the file under the user's objectId with a fresh timestamp id, e.g. objectId
        // "u1" gives "u1/" followed by the id and ".jpg".
        final String cloudKey = SolsatorSdk.currentUser.getObjectId() + "/" + ImageUrlBuilder.newTimestampId() + ".jpg";
        UploadClient.avatar().upload(cloudKey, headpic, new UploadClient.UploadListener() {
            @Override
            public void onProgress(int status, String key, int percent, long speed) {
                Logger.debug("headpic onProgress", new Object[]{"status:" + status + "||cloudKey:" + key + "||percent:" + percent + "||speed:" + speed});
                // Status 1 posts the success message and a percent of -1 posts the failure
                // message. Both checks run on every progress call, and onSuccess is empty, so
                // handler is the only path to updateProfile.
                if (1 == status) {
                    Message msg = new Message();
                    HashMap<String, Object> hashMap = new HashMap<>();
                    hashMap.put("bitmap", bitmap);
                    hashMap.put("headpicCloudKey", cloudKey);
                    msg.what = 1;
                    msg.obj = hashMap;
                    handler.sendMessage(msg);
                }

                if (-1 == percent) {
                    handler.sendEmptyMessage(0);
                }
            }

            @Override
            public void onSuccess(String cloudKey, String etag) {

            }
        });
    }


    /**
     * Updates nickname and/or headpic on the server and applies the result locally.
     */
    private void updateProfile(String nickName, String headpic, final Bitmap bitmap) {
        CoordinateValidator.showLoadingDialog(MyProfileActivity.this, "", R.string.loading, true);
        // A local bitmap is shown right away, before the server replies; callers without one pass
        // null.
        if (bitmap != null) {
            headpicView.getHierarchy().setImage(new BitmapDrawable(null, bitmap),100, true);
        }
        UserApi userApi = new UserApi();
        userApi.updateProfile(nickName, headpic, new BaseApi.BusinessCallback() {
            public void handleSuccess(BusinessResponse businessResponse, JSONObject bizResult, String description) {
                Logger.logObject("MyProfileActivitybizResult", bizResult);
                CoordinateValidator.hideLoading();
                String nickname = bizResult.getString("nickname");
                // The nickname is applied only when a non-blank one was requested and the server
                // returned a non-empty value. A request with "" or "  " leaves currentUser's
                // nickname as it was.
                if (!TextUtils.isEmpty(nickName) && !TextUtils.isEmpty(nickName.trim()) && !TextUtils.isEmpty(nickname)) {
                    SolsatorSdk.currentUser.setNickname(nickname);
                    showNickname(SolsatorSdk.currentUser);
                }
                String headpicResult = bizResult.getString("headPic");
                // The returned headpic URL is stored only when a key was sent. The view is
                // reloaded from it only when no local bitmap is already shown.
                if (!TextUtils.isEmpty(headpic) && !TextUtils.isEmpty(headpicResult)) {
                    SolsatorSdk.currentUser.setHeadpic(headpicResult);
                    if (bitmap == null) {
                        loadHeadpic(SolsatorSdk.currentUser);
                    }
                }
                // Saves currentUser after every success, even when neither branch above changed
                // it.
                User.saveData(SolsatorSdk.currentUser);
                Toast.makeText(MyProfileActivity.this, R.string.edit_success, Toast.LENGTH_LONG).show();
            }

            public void handleFailure(BusinessResponse businessResponse, JSONObject bizResult, String description) {
                CoordinateValidator.hideLoading();
                // The toast uses the response's description, not the description argument.
                Toast.makeText(MyProfileActivity.this, businessResponse.getDescription(), Toast.LENGTH_LONG).show();
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, Object result, String description) {
                handleFailure(businessResponse, (JSONObject) result, description);
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Object result, String description) {
                handleSuccess(businessResponse, (JSONObject) result, description);
            }
        });
    }


    // registration sources 0, 1 and 2 have no bindable third party account
    private static boolean isAccountBindable(int regFrom) {
        if (regFrom == 0) {
            return false;
        }

        if (2 == regFrom) {
            return false;
        }

        // Any other value, e.g. 5 or -1, counts as bindable.
        return 1 != regFrom;
    }

    private void showWebPage(String url, String title) {
        // The title travels as a router parameter next to the URL, and UrlRouter starts the page
        // from this activity.
        UrlRouter router = new UrlRouter(url);
        router.putParam("title", title);
        router.start(MyProfileActivity.this);
    }
}
