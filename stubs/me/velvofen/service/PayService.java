// Stand-in for paying for a product outside in-app billing (a billing service, not rebuilt here): no
// payment is ever made. It closes the caller's progress dialog, says billing is unavailable and
// answers false.
package me.velvofen.service;

import android.app.Activity;
import android.widget.Toast;

import com.solsator.sdk.util.ScreenUtils;

import me.velvofen.R;

public class PayService {
    public static void pay(Activity activity, String productId, BoolCallback callback) {
        ScreenUtils.dismissProgress();
        Toast.makeText(activity, R.string.billing_unavailable, Toast.LENGTH_LONG).show();
        callback.onResult(false);
    }
}
