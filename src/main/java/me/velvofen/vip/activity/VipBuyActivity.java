/*
 * Runs the VIP purchase screen. onCreate reads the current user's VIP flag, binds views, sets the
 * toolbar title, creates the controller, then shows a progress dialog and asks the controller for
 * a pay prompt. The controller answers through the VipPayView callbacks: showPayPrompt fills in
 * the expiry, prices and images, stores the pay methods and product id, and swaps the loading
 * layout for the loaded one. hideLoading fetches fresh user info, copies changed VIP fields into
 * the shared current user, and requests the prompt again. The pay button opens a dialog built from
 * the stored pay methods, and the chosen method is sent back to the controller.
 */
package me.velvofen.vip.activity;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import com.facebook.binaryresource.FileBinaryResource;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.ImageCacheHelper;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.User;
import com.solsator.sdk.model.vip.VipPayPrompt;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.PaymentHelper;
import me.velvofen.vip.adapter.PayMenuAdapter;
import me.velvofen.vip.ui.VipPayController;
import me.velvofen.vip.view.VipPayView;

/**
 * VIP 付款页
 */
public class VipBuyActivity extends BaseActivity implements VipPayView {

    /**
     * llLoaded and llLoading are switched together in showPayPrompt, so only one of them is
     * showing once a prompt arrives.
     */
    @BindView(R.id.ll_loaded)
    public LinearLayout llLoaded;
    @BindView(R.id.ll_loading)
    public LinearLayout llLoading;

    @BindView(R.id.iv_header_bg)
    public ImageView ivHeaderBg;
    @BindView(R.id.tv_vip_expire_time)
    public TextView tvExpireTime;

    @BindView(R.id.iv_vip_bottom_demo)
    public ImageView ivVipBottomDemo;

    @BindView(R.id.tv_vip_price_original)
    public TextView tvVipPriceOriginal;
    @BindView(R.id.tv_vip_price_discount)
    public TextView tvVipPriceDiscount;
    @BindView(R.id.tv_vip_price_now_mark)
    public TextView tvVipPriceNowMark;
    @BindView(R.id.tv_vip_price_now_price)
    public TextView tvVipPriceNowPrice;
    @BindView(R.id.tv_vip_price_now_unit)
    public TextView tvVipPriceNowUnit;

    /**
     * Created in initPresenter, which onCreate calls before loadData because loadPayPrompt calls
     * into it straight away.
     */
    protected VipPayController presenter;

    /**
     * Seeded from the current user in onCreate and changed later only by updateUserVip when the
     * server value differs; updateTitle reads it to pick the toolbar title.
     */
    private boolean validVip;
    /**
     * payMethods and productId stay null until applyPrompt runs; showPayDialog and its item click
     * handler read them, so the dialog reflects the most recent prompt.
     */
    private ArrayList<String> payMethods;
    private String productId;

    @Override
    public String getPageName() {
        return "VipBuyActivity";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_vip_buy);

        // This is read before updateTitle so that the first title matches the stored VIP state.
        validVip = SolsatorSdk.currentUser.isValidVip();
        bindViews();
        updateTitle();
        initPresenter();
        loadData();
    }

    @Override
    public void showLoading() {
        CoordinateValidator.showProgressDialog(this, "", R.string.loading);
    }

    @Override
    public void dismissDialog() {
        CoordinateValidator.dismissProgressDialog();
    }

    public void initPresenter() {
        presenter = new VipPayController(this, this);
    }

    public void bindViews() {
        ButterKnife.bind(this);
    }

    public void loadData() {
        showLoading();
        loadPayPrompt();
    }

    public void loadPayPrompt() {
        presenter.payVip();
    }

    @Override
    public void hideLoading() {
        // On success this does not dismiss anything directly: it refreshes the user, retitles the
        // screen and asks for the prompt again. Only on failure is the progress dialog dismissed
        // here.
        new UserApi().getUserInfo(new BaseApi.BusinessCallback<User>() {
            @Override
            public void onSuccess(BusinessResponse response, User user, String message) {
                updateUserVip(user);
                updateTitle();
                loadPayPrompt();
            }

            @Override
            public void onFailure(BusinessResponse response, User user, String message) {
                CoordinateValidator.dismissProgressDialog();
            }
        });
    }

    private void updateUserVip(User user) {
        if (user == null) {
            return;
        }

        // Collects whether either field changed, so saveData runs at most once and is skipped when
        // nothing differs. For example, if the expiration is unchanged and validity goes from
        // false to true, only the second branch sets the flag and one save happens.
        boolean shouldSave = false;

        String expireTime = user.getVipExpiration();

        // TextUtils.equals counts two nulls as equal, so a null expiration on both sides does not
        // mark a save.
        if (!TextUtils.equals(SolsatorSdk.currentUser.getVipExpiration(), expireTime)) {
            SolsatorSdk.currentUser.setVipExpiration(expireTime);
            shouldSave = true;
        }

        boolean validVipResult = user.isValidVip();

        if (SolsatorSdk.currentUser.isValidVip() != validVipResult) {
            SolsatorSdk.currentUser.setValidVip(validVipResult);
            // The field is updated only when the value changes, which lets the updateTitle call
            // that follows show the renewal or premium title to match.
            validVip = validVipResult;
            shouldSave = true;
        }

        if (shouldSave) {
            User.saveData(SolsatorSdk.currentUser);
        }
    }

    private void loadHeaderImage(String headerUrl) {
        ImageCacheHelper.ResultCallback<FileBinaryResource> cb = new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource data) {
                // A null result means no file was fetched, and the header keeps whatever it showed
                // before.
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getFile().toString());
                    ivHeaderBg.setImageBitmap(bitmap);
                }
            }
        };

        ImageCacheHelper.fetchUrlFile(headerUrl, cb);
    }

    private void loadBottomImage(String bottomUrl) {
        ImageCacheHelper.ResultCallback<FileBinaryResource> cb = new ImageCacheHelper.ResultCallback<FileBinaryResource>() {
            @Override
            protected void onResult(FileBinaryResource data) {
                if (data != null) {
                    Bitmap bitmap = BitmapFactory.decodeFile(data.getFile().toString());
                    ivVipBottomDemo.setImageBitmap(bitmap);
                }
            }
        };

        ImageCacheHelper.fetchUrlFile(bottomUrl, cb);
    }


    private void showPrice(VipPayPrompt prompt) {
        tvVipPriceOriginal.setText(prompt.getOriginalFee());

        // OR-ing keeps the existing paint flags and adds strike-through, so the original fee is
        // drawn crossed out.
        tvVipPriceOriginal.setPaintFlags(tvVipPriceOriginal.getPaintFlags() | Paint.STRIKE_THRU_TEXT_FLAG);

        tvVipPriceDiscount.setText(prompt.getDiscountDesc());
        tvVipPriceNowMark.setText(prompt.getPresentFeeCurrency());
        tvVipPriceNowPrice.setText(prompt.getPresentFee());
        tvVipPriceNowUnit.setText(prompt.getPresentFeeUnit());
    }

    public void updateTitle() {
        // A valid VIP sees the renewal title; anyone else sees the premium plan title.
        int title = validVip ? R.string.at_vip_renewal : R.string.at_vip_premiumplan;
        setupToolbar(title);
    }

    public void applyPrompt(VipPayPrompt prompt) {
        payMethods = prompt.getAvailPayMethod();
        productId = prompt.getVipAndroidProductId();
    }

    @Override
    public void showPayPrompt(VipPayPrompt prompt) {
        // An empty or null expiration hides the text with INVISIBLE rather than GONE, so its space
        // in the layout is kept.
        if(TextUtils.isEmpty(prompt.getVipExpiration())) {
            tvExpireTime.setVisibility(View.INVISIBLE);
        } else {
            tvExpireTime.setVisibility(View.VISIBLE);
            tvExpireTime.setText(prompt.getVipExpiration());
        }
        showPrice(prompt);
        // This must have run before the pay dialog opens, because the dialog's rows and its click
        // handler depend on payMethods and productId.
        applyPrompt(prompt);
        loadHeaderImage(prompt.getTopImage());
        loadBottomImage(prompt.getBottomImage());
        llLoaded.setVisibility(View.VISIBLE);
        llLoading.setVisibility(View.GONE);
    }

    private void showPayDialog() {
        LinearLayout layout = (LinearLayout) ((LayoutInflater)
                getSystemService(LAYOUT_INFLATER_SERVICE)).inflate(R.layout.dialog_choose, null);

        final Dialog dialog = CoordinateValidator.createCustomDialog(this, layout, R.style.Theme_CustomDialog_Animation);

        TextView title = (TextView) layout.findViewById(R.id.choose_title);
        title.setText(R.string.at_vip_payment);

        layout.findViewById(R.id.choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        ListView listView = (ListView) layout.findViewById(R.id.list_view);
        PayMenuAdapter adapter = new PayMenuAdapter(this);
        // Rows are built from payMethods, and the click handler indexes payMethods by the row
        // position, so the built menu list must keep the same order and length as payMethods.
        adapter.setPayMenus(PaymentHelper.buildPayMenus(payMethods));
        listView.setAdapter(adapter);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The dialog is closed before the choice is sent on. The "google" entry starts the
                // controller's startShareLogin with the stored product id; every other method
                // string goes to pay.
                dialog.dismiss();
                if (TextUtils.equals(payMethods.get(position), "google")) {
                    presenter.startShareLogin(productId);
                } else {
                    presenter.pay(payMethods.get(position));
                }
            }
        });

        dialog.show();
    }

    @OnClick(R.id.tv_vip_to_pay)
    public void onClick() {
        showPayDialog();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The controller gets the result first, and only results it reports as not handled are
        // passed to the superclass.
        if (!presenter.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }
}
