package me.velvofen.vip.view;

import com.solsator.sdk.model.vip.VipPayPrompt;

/**
 * Screen callbacks the pay controller uses to show the prompt, close dialogs and toggle loading.
 */
public interface VipPayView {

    void showPayPrompt(VipPayPrompt prompt);

    void dismissDialog();

    void hideLoading();

    void showLoading();

}
