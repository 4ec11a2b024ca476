package com.solsator.sdk.api;

import android.text.TextUtils;

import com.alibaba.fastjson.JSON;
import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.ProfileMenu;
import com.solsator.sdk.util.PreferenceStore;

/**
 * The menu of the profile screen, as the server lays it out.
 */
public class ProfileMenuApi extends BaseApi {

    private static final String KEY_MENU = "profile_menu";

    /**
     * The menu of the server's last answer, an empty one before any. Each call asks the server
     * again, keeps its answer for the next call and hands it to onAnswer.
     */
    public static ProfileMenu getProfileMenu(BusinessCallback<ProfileMenu> onAnswer) {
        new ProfileMenuApi().requestProfileMenu(onAnswer);
        String json = PreferenceStore.getString(KEY_MENU);
        ProfileMenu menu = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                menu = JSON.parseObject(json, ProfileMenu.class);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return menu != null ? menu : new ProfileMenu();
    }

    private void requestProfileMenu(final BusinessCallback<ProfileMenu> onAnswer) {
        ApiRequest request = new ApiRequest("velvofen.profile.menu", "1.0");
        request.setSessionRequired(true);
        request.setCacheable(false);
        asyncRequest(request, ProfileMenu.class, new BusinessCallback<ProfileMenu>() {
            @Override
            public void onSuccess(BusinessResponse response, ProfileMenu result, String apiName) {
                PreferenceStore.putString(KEY_MENU, response.getResult());
                onAnswer.onSuccess(response, result, apiName);
            }

            @Override
            public void onFailure(BusinessResponse response, ProfileMenu result, String apiName) {
            }
        });
    }
}
