/*
 * Checks whether the app behind a share target is installed before sharing, and shows a toast
 * naming the missing app when it is not. WeChat and Weibo are tested through their SDK objects,
 * the others by package name through CoordinateValidator.isPackageInstalled.
 */
package me.velvofen.util;

import android.content.Context;
import android.widget.Toast;

import com.sina.weibo.sdk.api.share.WeiboShareSDK;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.solsator.sdk.util.CoordinateValidator;

import me.velvofen.R;
import me.velvofen.app.VelvofenApp;

public class ShareTargets {

	public static boolean isWeChatInstalled ( ) {
		return WXAPIFactory.createWXAPI(VelvofenApp.instance, "YOUR_WECHAT_APP_ID", false).isWXAppInstalled();
	}

	public static boolean isQqInstalled ( Context c ) {
		// Any one of the four QQ package variants is enough; the checks stop at the first
		// installed one.
		return isQqMobileInstalled(c) || isQqLiteInstalled(c) || isQqHdInstalled(c) || isQqMobileIInstalled(c);
	}

	public static boolean checkShareTarget(String shareTarget, Context context) {
		boolean checkPassed = false;
		// 0 marks no alert, since Android resource ids are never 0.
		int alertMessage = 0;
		// A null shareTarget throws NullPointerException here, because a switch on a String calls
		// hashCode.
		switch (shareTarget) {
			case "ATShareToWechatSession":
			case "ATShareToWechatTimeline":
				if (isWeChatInstalled()) {
					checkPassed = true;
				} else {
					alertMessage = R.string.shareto_not_install_weixin;
				}
				break;
			case "ATShareToSina":
				if (ShareTargets.isWeiboInstalled()) {
					checkPassed = true;
				} else {
					alertMessage = R.string.shareto_not_install_weibo;
				}
				break;
			case "ATShareToInstagram":
				if (ShareTargets.isInstagramInstalled(context)) {
					checkPassed = true;
				} else {
					alertMessage = R.string.shareto_not_install_instagram;
				}
				break;
			case "ATShareToQQ":
			case "ATShareToQzone":
				if (ShareTargets.isQqInstalled(context)) {
					checkPassed = true;
				} else {
					alertMessage = R.string.shareto_not_install_qq;
				}
				break;
			// Targets not listed here pass without any install check.
			default:
				checkPassed = true;
		}

		// The toast shows only for a failed known target; the return value alone tells the caller
		// whether to go on.
		if (alertMessage != 0) {
			Toast.makeText(context, alertMessage, Toast.LENGTH_LONG).show();
		}
		return checkPassed;
	}

	public static boolean isWeiboInstalled ( ) {
		return WeiboShareSDK.createWeiboAPI(VelvofenApp.instance, "YOUR_WEIBO_APP_KEY").isWeiboAppInstalled();
	}

	public static boolean isInstagramInstalled ( Context context ) {
		return CoordinateValidator.isPackageInstalled(context, "com.instagram.android");
	}

	private static boolean isQqMobileInstalled ( Context context ) {
		return CoordinateValidator.isPackageInstalled(context, "com.tencent.mobileqq");
	}

	private static boolean isQqLiteInstalled ( Context context ) {
		return CoordinateValidator.isPackageInstalled(context, "com.tencent.qqlite");
	}

	private static boolean isQqHdInstalled ( Context context ) {
		return CoordinateValidator.isPackageInstalled(context, "com.tencent.hd.qq");
	}

	private static boolean isQqMobileIInstalled ( Context context ) {
		return CoordinateValidator.isPackageInstalled(context, "com.tencent.mobileqqi");
	}

}
