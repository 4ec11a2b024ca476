/*
 * Decides whether to show the storage-upgrade push guide, and checks whether a share earned the
 * user's upgrade. showPushGuide fetches push info and filters it through shouldShowPush. It then
 * follows the confirm link when the cached user already has more than 2 GiB or the upgrade
 * attribute, and otherwise opens the PushGuide dialog. queryUpgradeStatus fetches the user and
 * passes a 0 or 1 result to resultHandler, which updates and saves SolsatorSdk.currentUser and
 * notifies the one registered ShareCallback.
 */
package me.velvofen.util;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.ApiClient;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.PushInfo;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.PreferenceStore;

import me.velvofen.R;
import me.velvofen.album.push.PushGuide;
import me.velvofen.app.VelvofenApp;

public class Upgrade2tbUtils {

	public static void checkPushGuide ( Context context ) {
		// Passing isMenuClick true means only an empty md5 stops the guide; the popup flag and the
		// saved md5 are not consulted.
		showPushGuide(context, true, null);
	}

	public static void showPushGuide ( final Context context, final boolean isMenuClick, final PushCallback pushCallback ) {
		Upgrade2tbUtils.getApiClient().fetchPushInfo(new BaseApi.BusinessCallback<PushInfo>() {
			@Override
			public void onFailure ( BusinessResponse response, PushInfo data, String serverTime ) {
				if (pushCallback != null) {
					pushCallback.onComplete();
				}
			}

			@Override
			public void onSuccess ( BusinessResponse response, PushInfo data, String serverTime ) {
				data.setIsMenuClick(isMenuClick);
				if(!Upgrade2tbUtils.shouldShowPush(data)) {
					if (pushCallback != null) {
						pushCallback.onComplete();
					}
					return;
				}

				// Reads the cached SolsatorSdk.currentUser, which must be non-null at this point.
				if (hasEnoughSpace() || hasUpgradeAttribute(SolsatorSdk.currentUser.getAttribute())) {
					if (pushCallback != null) {
						pushCallback.onComplete();
					}
					new UrlRouter(data.getConfirmLink()).start(context);
				} else {
					// On this branch pushCallback is never called, so a caller waiting for
					// onComplete hears nothing when the dialog opens.
					showPushDialog(context, data);
				}

			}
		});
	}

	public static void setShareCallback ( ShareCallback shareCallback ) {
		Upgrade2tbUtils.shareCallback = shareCallback;
	}

	public static void setAmazonClickConfirm ( boolean amazonClickConfirm ) {
		PreferenceStore.putBoolean("Upgrade2tbUtils_amazon_click_confirm", amazonClickConfirm);
	}

	public static boolean hasEnoughSpace(){
		// 2L * (1 << 30) is 2147483648 bytes; the long factor keeps the product from overflowing
		// int into a negative. The test is strict, so exactly 2 GiB is not enough.
		return SolsatorSdk.currentUser.getTotalSpace() > 2L * (1 << 30);
	}

	public static boolean shouldShowPush( PushInfo info ){
		if(info != null) {
			if(TextUtils.isEmpty(info.getMd5())) {
				return false;
			}
			if(info.isMenuClick()) {
				return true;
			} else {
				if(!info.isNeedPopUp()) {
					return false;
				}
				// Compared with the md5 stored by saveProfileGuidePush, so an automatic popup
				// repeats until that push's md5 is saved.
				String pushMd5 = PreferenceStore.getString("profile_guide_push");
				return !info.getMd5().equals(pushMd5);
			}
		}
		return false;
	}

    public static void queryUpgradeStatus() {
        Upgrade2tbUtils.getApiClient().fetchUser(new BaseApi.BusinessCallback<User>() {
            @Override
            public void onFailure(BusinessResponse response, User data, String serverTime) {
                Message msg = new Message();
                msg.what = 1;
                msg.obj = data;
                // handleMessage is called directly rather than sent, so it runs at once on the
                // thread that delivers this callback.
                resultHandler.handleMessage(msg);
            }

            @Override
            public void onSuccess(BusinessResponse response, User data, String serverTime) {
                Message msg = new Message();
                // 0 means upgraded: a successful response with the upgrade attribute or more than
                // 2 GiB of total space.
                msg.what = (response.isSuccess() && (0x1L == (data.getAttribute() >> 21) || data.getSpace().getTotalSpace() > 2L * (1 << 30))) ? 0 : 1;
                msg.obj = data;
                resultHandler.handleMessage(msg);
            }
        });
    }

	private static ApiClient apiClient;

	private static ShareCallback shareCallback;

	private static void showPushDialog(Context context, PushInfo info) {
		PushGuide pushGuide = new PushGuide(context);
		pushGuide.setPushInfo(info);
		pushGuide.show();
	}

	public static void saveProfileGuidePush(PushInfo info) {
		PreferenceStore.putString("profile_guide_push", info.getMd5());
	}

	public interface ShareCallback {
		void onShareSuccess();
		void onShareFailure();
	}

	public interface PushCallback {
		void onComplete();
	}

	private static boolean hasUpgradeAttribute(long attribute){
		// True only when bit 21 is set and no higher bit is: 0x200000 gives 1 and passes, 0x600000
		// gives 3 and fails; lower bits are ignored.
		return 0x1L == (attribute >> 21);
	}

	private static ApiClient getApiClient() {
		// Created on first use and reused by every later request.
		if (apiClient == null) {
			apiClient = new ApiClient();
		}
		return apiClient;
	}

	private static Handler resultHandler = new Handler() {
		@Override
		public void handleMessage(Message msg){
			super.handleMessage(msg);
			boolean isFullSpace = (msg.what == 0) ? true : false;
			User user = (User) msg.obj;
			if(isFullSpace) {
				// Only the success path reads msg.obj; its space and attribute are copied into
				// currentUser and saved before listeners are told.
				SolsatorSdk.currentUser.setTotalSpace(user.getTotalSpace());
				SolsatorSdk.currentUser.setAttribute(user.getAttribute());
				User.saveData(SolsatorSdk.currentUser);

				notifyShareSuccess();
			} else {
				notifyShareFailure();
			}
			int msgidx = isFullSpace ? R.string.upgrade2tb_share_success : R.string.upgrade2tb_share_failure;
			Toast.makeText(VelvofenApp.instance, msgidx, Toast.LENGTH_LONG).show();
		}
	};

	private static void notifyShareSuccess() {
		if (shareCallback != null) {
			shareCallback.onShareSuccess();
		}
	}

	private static void notifyShareFailure() {
		if (shareCallback != null) {
			shareCallback.onShareFailure();
		}
	}

}
