/*
 * Lets the user gather photos for printing, delete some of them, and move on to ordering, while
 * showing coupon, price and promotion hints. The shared PrintPhotoList holds the photo list.
 * selectedPhotos is a local mirror of it, refilled whenever selectionListener fires,
 * PhotoChangeListener fires or a delete is confirmed, and the grid adapter shows that mirror.
 * onCreate must bind the views before initPhotos builds the grid, and must read fromOrderDetail
 * before initData lays out the toolbar, because most visibility choices branch on that flag.
 * Continuing to print runs a chain of checks (two PrintPromotionUtils checks, photo count, low
 * resolution, then an order query) before it opens the inch-select or order-detail screen.
 */
package me.velvofen.print;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.drawee.view.SimpleDraweeView;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.CouponApi;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.api.StorageApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Coupon;
import com.solsator.sdk.model.ImageSize;
import com.solsator.sdk.model.Order;
import com.solsator.sdk.model.Spec;
import com.solsator.sdk.provider.dao.PhotoStore;
import com.solsator.sdk.provider.model.Photo;
import com.solsator.sdk.util.CoordinateValidator;
import com.solsator.sdk.util.DialogUtil;
import com.solsator.sdk.util.PhotoUtil;
import com.solsator.sdk.util.PreferenceStore;
import com.solsator.sdk.util.PreferenceUtil;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Calendar;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.cache.Callback;
import me.velvofen.cache.PhotoCache;
import me.velvofen.select.PhotoSelectActivity;
import me.velvofen.analytics.Analytics;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.PrintPhotoList;
import me.velvofen.util.PrintPromotionUtils;

/**
 * Serves as the click listener for its own toolbar and bottom-bar views, so onClick switches on
 * the view id to tell them apart.
 */
public class PrintActivity extends BaseActivity implements View.OnClickListener {
    private TextView addButton;
    private TextView gotoOrderDetailView;
    private TextView deleteLayout;
    private View leftView;
    private View leftTextView;
    private TextView priceTips;
    private TextView rightButton;
    private TextView noPhotoCouponText;
    private ImageView deleteIcon;
    private GridView photoGrid;
    private CouponApi couponApi;
    private StorageApi imageSizeApi;
    private OrderApi orderApi;
    /**
     * couponId and couponReward describe the coupon passed on to the next order. Both stay 0 until
     * handleCouponIntent or loadCoupons fills them, and they are forwarded to the coupon page and
     * to the inch-select and order-detail screens.
     */
    private int couponId;
    private float couponReward;
    private RelativeLayout priceTipsLayout;
    private LinearLayout priceCouponTipsLayout;
    private LinearLayout toolbarBottomLayout;
    private LinearLayout couponTipsLayout;
    private RelativeLayout hasPhotoLayout;
    private LinearLayout noPhotoLayout;
    private LinearLayout bottomLayout;
    private ListView inchList;
    /**
     * True while the right toolbar button, in selection mode, means deselect. setSelectMode resets
     * it to false each time selection mode is entered.
     */
    private boolean allSelected = false;
    /**
     * Read from the intent extra by readFromOrderDetail. When true, the ordering widgets stay
     * hidden and leaving the screen goes through proceedToPrint instead of finish.
     */
    private boolean fromOrderDetail;
    /**
     * Comes from the launch intent and defaults to 0. It sets the grid's preview size and is
     * forwarded to the preview and order-detail screens.
     */
    private int selectedInch;

    /**
     * Local mirror of PrintPhotoList. hasPhotos reads its size, so it must be non-null, which
     * initPhotos ensures, before any layout method runs.
     */
    private ArrayList<Photo> selectedPhotos;
    private PhotoChangeListener photoChangeListener;
    /**
     * True while photoChangeListener is not registered with PhotoCache.
     * registerPhotoChangeListener sets it to false, unregisterPhotoChangeListener sets it back to
     * true, and PhotoChangeListener.call ignores callbacks while it is true.
     */
    private boolean unregistered = true;
    /**
     * Runs when PrintPhotoList reports a change. It resyncs the mirror and repaints the grid, then
     * redraws the price tips with the current reward, redoes the has-photo/no-photo layout, and
     * requests sizes for any newly added photos.
     */
    private PrintPhotoList.PrintPhotoListListener selectionListener = new PrintPhotoList.PrintPhotoListListener() {
        @Override
        public void onChanged() {
            selectedPhotos.clear();
            selectedPhotos.addAll(PrintPhotoList.getPrintPhotos());
            photoAdapter.notifyDataSetChanged();
            updatePriceTips(couponReward);
            refreshLayout();
            fetchImageSizes();
        }
    };
    private SimpleDraweeView promotionImage;
    private PhotoGridAdapter photoAdapter;

    /**
     * specs is created empty in setupGrid and filled by loadSpecs, so loadSpecs must run after
     * setupGrid.
     */
    private SpecAdapter inchAdapter;
    private ArrayList<Spec> specs;

    private void readSelectedInch() {
        selectedInch = getIntent().getIntExtra("extra_selected_inch", 0);
    }

    /**
     * Asks the server for the user's coupons and feeds the reward into the price tips.
     */
    private void loadCoupons() {
        getCouponApi().queryCoupons(new BaseApi.BusinessCallback<ArrayList<Coupon>>() {
            @Override
            public void onSuccess(BusinessResponse response, ArrayList<Coupon> data, String next) {
                handleSuccess(response, data, next);
            }

            @Override
            public void onFailure(BusinessResponse response, ArrayList<Coupon> data, String next) {
                handleFailure(response, data, next);
            }

            public void handleSuccess(BusinessResponse response, ArrayList<Coupon> data, String next) {
                // Only the first returned coupon is used. A non-success response or an empty list
                // keeps the previous couponId and couponReward but still redraws the tips with
                // them.
                if (response.isSuccess() && data.size() > 0) {
                    couponId = data.get(0).getId();
                    couponReward = data.get(0).getRewardNum();
                }
                updatePriceTips(couponReward);
            }

            public void handleFailure(BusinessResponse response, ArrayList<Coupon> data, String next) {
                // Failure shows the tips as if there were no reward, but leaves couponId and
                // couponReward unchanged.
                updatePriceTips(0f);
            }
        });
    }

    /**
     * Each API getter creates its client on first call and then reuses it, so onDestroy's
     * cancelAll reaches the same instance that issued the requests.
     */
    private CouponApi getCouponApi() {
        if (couponApi == null) {
            couponApi = new CouponApi();
        }

        return couponApi;
    }

    private StorageApi getImageSizeApi() {
        if (imageSizeApi == null) {
            imageSizeApi = new StorageApi();
        }

        return imageSizeApi;
    }

    private OrderApi getOrderApi() {
        if (orderApi == null) {
            orderApi = new OrderApi();
        }

        return orderApi;
    }

    /**
     * Guarded by the unregistered flag, so the calls from both onStop and onDestroy remove the
     * listener from PhotoCache at most once per registration.
     */
    private void unregisterPhotoChangeListener() {
        if (unregistered) {
            return;
        }

        unregistered = true;
        PhotoCache.getInstance().removeListener(photoChangeListener);
    }

    /**
     * Clears the adapter's selection, then restores the normal toolbar and bottom bar. Position 0
     * is ignored when select mode is switched off.
     */
    private void exitSelectionMode() {
        photoAdapter.setSelectMode(false);
        photoAdapter.clearSelection();
        setSelectMode(false, 0);
    }

    /**
     * The red dot is the right-hand compound drawable of rightButton. It shows while the
     * "printOrderHint" preference is true.
     */
    private void refreshOrderHint() {
        if (PreferenceUtil.getBoolean("printOrderHint")) {
            showOrderHintDot();
        } else {
            hideOrderHintDot();
        }
    }

    private void showOrderHintDot() {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(
                0, 0, R.drawable.at_global_reddot, 0);
    }

    private void hideOrderHintDot() {
        rightButton.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
    }

    /**
     * Persists false before hiding the dot, so later calls to refreshOrderHint keep it hidden.
     */
    private void dismissOrderHint() {
        PreferenceUtil.putBoolean("printOrderHint", false);
        hideOrderHintDot();
    }

    private void loadSpecs() {
        // The loading dialog can be cancelled, and cancelling it closes this screen with the
        // slide-back transition.
        CoordinateValidator.showLoading(this, null, R.string.loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                ActivityNavigator.finishWithSlideBack(PrintActivity.this);
            }
        });

        OrderApi orderApi = new OrderApi();
        orderApi.getSpecs(new BaseApi.BusinessCallback<ArrayList<Spec>>() {
            @Override
            public void onSuccess(BusinessResponse response, ArrayList<Spec> data, String next) {
                handleSuccess(response, data, next);
            }

            @Override
            public void onFailure(BusinessResponse response, ArrayList<Spec> data, String next) {
                handleFailure(response, data, next);
            }

            public void handleSuccess(BusinessResponse response, ArrayList<Spec> data, String next) {
                // When the activity is already finishing, the callback returns before touching
                // views and does not dismiss the loading dialog.
                if (isFinishing()) {
                    return;
                }

                // Results are appended to specs. inchList is disabled, so its rows display the
                // specs without reacting to taps.
                specs.addAll(data);
                inchList.setEnabled(false);
                inchAdapter.setSpecs(specs);
                inchList.setAdapter(inchAdapter);
                inchAdapter.notifyDataSetChanged();
                CoordinateValidator.dismissLoading();
            }

            public void handleFailure(BusinessResponse response, ArrayList<Spec> data, String next) {
                if (isFinishing()) {
                    return;
                }

                // On failure the server's description is shown, and the inch list stays without an
                // adapter.
                Toast.makeText(PrintActivity.this, response.getDescription(), Toast.LENGTH_SHORT).show();
                CoordinateValidator.dismissLoading();
            }
        });
    }

    /**
     * Offers a one-time coupon based on how long ago the user registered, and falls back to the
     * promotion banner. It is skipped entirely when the screen was opened from order detail.
     */
    private void checkPromotionCoupons() {
        if (fromOrderDetail) {
            return;
        }

        // getAddDate is in seconds, hence the multiplication by 1000 when the calendar is set.
        long addDate = SolsatorSdk.currentUser.getAddDate();
        Calendar calendar = Calendar.getInstance();

        long currentTimestamp = calendar.getTimeInMillis();
        calendar.setTimeInMillis(addDate * 1000L);
        // Count whole days from the start of the registration day.
        calendar.set(Calendar.HOUR_OF_DAY, 0);
        calendar.set(Calendar.SECOND, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.MILLISECOND, 0);
        // With registration day D, the three bounds are D+1 00:00, D+7 00:00 and D+14 00:00. For
        // example, a signup on the 10th at 15:30 gives 11th 00:00, 17th 00:00 and 24th 00:00.
        calendar.add(Calendar.DAY_OF_YEAR, 1);
        long timestampOfSecond = calendar.getTimeInMillis();
        calendar.add(Calendar.DAY_OF_YEAR, 6);
        long timestampOfSeventh = calendar.getTimeInMillis();
        // D+14 00:00: the seventh-day window ends.
        calendar.add(Calendar.DAY_OF_YEAR, 7);
        long timestampOfFourteenth = calendar.getTimeInMillis();

        // On the 12th the first window [11th, 17th) matches, so the coupon tied to
        // sp_already_have_second_day_coupon is exchanged, unless that flag is already set. On the
        // 20th the second window [17th, 24th) matches instead.
        if (currentTimestamp >= timestampOfSecond && currentTimestamp < timestampOfSeventh
                && !PreferenceStore.getBoolean("sp_already_have_second_day_coupon")) {
            getCouponApi().exchangeCoupon("次日红包",
                    new ActivityCouponCallback(this, "次日红包"));
        } else if (currentTimestamp >= timestampOfSeventh && currentTimestamp < timestampOfFourteenth
                && !PreferenceStore.getBoolean("sp_already_have_seventh_day_coupon")) {
            getCouponApi().exchangeCoupon("七日红包",
                    new ActivityCouponCallback(this, "七日红包"));
        } else {
            // Reached before D+1, from D+14 on, or when the coupon for the current window has
            // already been recorded.
            PrintPromotionUtils.loadPromotionBanner(this, promotionImage);
        }
    }

    /**
     * Redraws the price line when photos exist, or the coupon hint text when they do not.
     * couponTipsLayout is hidden in both branches.
     */
    private void updatePriceTips(float reward) {
        String couponTips = "";

        if (hasPhotos()) {
            couponTipsLayout.setVisibility(View.GONE);
            priceTipsLayout.setVisibility(View.VISIBLE);

            String tips;
            // The plural or singular string is chosen from the photo count. Both format the count
            // and the reward.
            if (selectedPhotos.size() > 1) {
                tips = String.format(getString(R.string.print_price_tips_plural), selectedPhotos.size(), reward);
            } else {
                tips = String.format(getString(R.string.print_price_tips), selectedPhotos.size(), reward);
            }
            // When there is no reward, everything from the last comma on is cut away. This relies
            // on the formatted text containing a comma before the reward part.
            if (reward <= 0f) {
                tips = tips.substring(0, tips.lastIndexOf(','));
            }

            priceTips.setText(tips);
        } else {
            couponTipsLayout.setVisibility(View.GONE);
            priceTipsLayout.setVisibility(View.GONE);

            // With no photos, the coupon amount is put in front of the go-to-coupon text only when
            // the reward is positive.
            if (reward > 0) {
                couponTips = getString(R.string.print_coupon_tips, reward);
            }

            couponTips += getString(R.string.print_goto_coupon);
            noPhotoCouponText.setText(couponTips);
        }
    }

    /**
     * Merges any photos passed in the intent into PrintPhotoList, fills the mirror, builds the
     * grid and starts the size lookup.
     */
    private void initPhotos(Intent intent) {
        ArrayList<Photo> photos = null;
        if (intent != null) {
            photos = intent.getParcelableArrayListExtra("key_selected_photos");
        }
        if (photos != null && photos.size() > 0) {
            PrintPhotoList.addPhotos(photos);
        }

        // Later calls refill the existing list in place rather than reassigning it, so the list
        // object handed to the adapter in setupGrid stays the one being updated.
        if (selectedPhotos != null) {
            selectedPhotos.clear();
            selectedPhotos.addAll(PrintPhotoList.getPrintPhotos());
        } else {
            selectedPhotos = PrintPhotoList.getPrintPhotos();
        }

        // The PrintPhotoList listener is attached here for the whole activity lifetime.
        // photoChangeListener is only created here; onResume attaches it to PhotoCache.
        PrintPhotoList.addListener(selectionListener);
        photoChangeListener = new PhotoChangeListener();

        readSelectedInch();
        setupGrid();
        fetchImageSizes();
    }

    /**
     * Adds picked photos to the print list. Photos from the local picker are first written to
     * PhotoStore when PhotoCache does not know them yet.
     */
    private void savePhotos(ArrayList<Photo> photos, boolean fromVelvofen) {
        if (!fromVelvofen) {
            for (Photo photo : photos) {
                Photo cacheRef = PhotoCache.getInstance().findPhotoByKey(photo.getCloudKey());
                // A photo is stored when its cloud key has no cached entry, or when the cached
                // entry's getIndexSync is 0.
                if (cacheRef == null || cacheRef.getIndexSync() == 0) {
                    ArrayList<Photo> singlePhoto = new ArrayList<>();
                    singlePhoto.add(photo);
                    // Each photo is inserted as its own single-element batch, with the constant 15
                    // passed through unchanged.
                    PhotoStore.insertPhotoBatchesAt(this, singlePhoto, 15);
                }
            }
        }

        PrintPhotoList.addPhotos(photos);
    }

    /**
     * Switches the screen between selection mode, where the bottom bar offers delete and the right
     * button offers select-all, and normal mode.
     */
    private void setSelectMode(boolean enabled, int pos) {
        if (enabled) {
            if (fromOrderDetail) {
                rightButton.setVisibility(View.VISIBLE);
            }
            leftTextView.setVisibility(View.VISIBLE);
            leftView.setVisibility(View.GONE);
            rightButton.setText(getString(R.string.select_all));
            allSelected = false;

            hideOrderHintDot();

            deleteLayout.setVisibility(View.VISIBLE);
            addButton.setVisibility(View.GONE);
            gotoOrderDetailView.setVisibility(View.GONE);
            promotionImage.setVisibility(View.GONE);
            priceCouponTipsLayout.setVisibility(View.GONE);
            deleteIcon.setVisibility(View.GONE);

            photoAdapter.setSelectMode(true);
            // A negative pos enters selection mode with nothing selected; the delete icon passes
            // -1. A long-press passes the pressed item so that it starts selected.
            if (pos >= 0) {
                photoAdapter.setSelected(pos, true);
            }
        } else {
            leftTextView.setVisibility(View.GONE);
            leftView.setVisibility(View.VISIBLE);
            leftTextView.setVisibility(View.GONE);
            leftView.setVisibility(View.VISIBLE);

            deleteLayout.setVisibility(View.GONE);
            addButton.setVisibility(View.VISIBLE);
            deleteIcon.setVisibility(View.VISIBLE);

            // On leaving selection mode, the order-detail flow keeps its ordering widgets hidden.
            // Otherwise the order button, red dot, price/coupon bar and go-to-order view come
            // back.
            if (fromOrderDetail) {
                rightButton.setVisibility(View.GONE);
                promotionImage.setVisibility(View.GONE);
                gotoOrderDetailView.setVisibility(View.GONE);
                priceCouponTipsLayout.setVisibility(View.GONE);
            } else {
                rightButton.setVisibility(View.VISIBLE);
                rightButton.setText(getString(R.string.print_goto_order));
                refreshOrderHint();

                priceCouponTipsLayout.setVisibility(View.VISIBLE);
                toolbarBottomLayout.setVisibility(hasPhotos() ? View.VISIBLE : View.GONE);

                gotoOrderDetailView.setVisibility(View.VISIBLE);
            }
            // This can re-run the coupon exchange check, since updatePromotionBanner calls
            // checkPromotionCoupons outside the order-detail flow.
            updatePromotionBanner();

            photoAdapter.setSelectMode(false);
            photoAdapter.clearSelection();
        }
    }

    /**
     * Must run before every other setup step that uses these fields. The toolbar views are found
     * separately in setupToolbar.
     */
    private void bindViews() {
        promotionImage = (SimpleDraweeView) findViewById(R.id.promotion_image);
        hasPhotoLayout = (RelativeLayout) findViewById(R.id.has_photo);
        noPhotoLayout = (LinearLayout) findViewById(R.id.no_photo);

        photoGrid = (GridView) findViewById(R.id.grid_view);
        priceTips = (TextView) findViewById(R.id.price_tips);
        couponTipsLayout = (LinearLayout) findViewById(R.id.coupon_tips_layout);
        priceTipsLayout = (RelativeLayout) findViewById(R.id.price_tips_layout);

        priceCouponTipsLayout = (LinearLayout) findViewById(R.id.price_coupon_tips_layout);
        toolbarBottomLayout = (LinearLayout) findViewById(R.id.toolbar_bottom_view);
        addButton = (TextView) findViewById(R.id.add);
        gotoOrderDetailView = (TextView) findViewById(R.id.goto_order_detail);
        deleteLayout = (TextView) findViewById(R.id.delete_layout);
        deleteIcon = (ImageView) findViewById(R.id.delete_icon);
        noPhotoCouponText = (TextView) findViewById(R.id.tv_print_no_photo_coupon);
        bottomLayout = (LinearLayout) findViewById(R.id.ll_print_bottom_layout);
        inchList = (ListView) findViewById(R.id.lv_print_inch);
    }

    /**
     * A positive extra_coupon_id takes the coupon id and amount straight from the intent. A
     * missing or zero id falls back to asking the server. The same method handles both the launch
     * intent and the coupon page result.
     */
    private void handleCouponIntent(Intent data) {
        if (data != null && data.getIntExtra("extra_coupon_id", 0) > 0) {
            couponId = data.getIntExtra("extra_coupon_id", 0);
            couponReward = data.getFloatExtra("extra_coupon_num", 0f);
            updatePriceTips(couponReward);
        } else {
            loadCoupons();
        }
    }

    private void readFromOrderDetail() {
        fromOrderDetail = getIntent().getBooleanExtra("extra_from_order_detail", false);
    }

    /**
     * Lays out the screen, applies the launch coupon, then decides between coupon exchange and
     * banner. It needs fromOrderDetail and selectedPhotos set beforehand.
     */
    private void initData() {
        refreshLayout();
        handleLaunchIntent();
        updatePromotionBanner();
    }

    /**
     * refreshLayout calls this every time it runs, so the toolbar views are looked up again, click
     * listeners re-attached and the right button's text reset to the order label on each refresh.
     */
    private void setupToolbar() {
        View toolbarView = findViewById(R.id.toolbar);
        TextView title = (TextView) toolbarView.findViewById(R.id.title);
        RelativeLayout titleImage = (RelativeLayout) toolbarView.findViewById(R.id.title_image);

        leftView = toolbarView.findViewById(R.id.left);
        leftTextView = toolbarView.findViewById(R.id.left_text);
        leftView.setOnClickListener(this);
        leftTextView.setOnClickListener(this);
        leftTextView.setVisibility(View.GONE);

        rightButton = (TextView) toolbarView.findViewById(R.id.right);
        rightButton.setText(R.string.print_goto_order);
        rightButton.setOnClickListener(this);

        if (fromOrderDetail) {
            title.setVisibility(View.VISIBLE);
            title.setText(getString(R.string.print_title_photos));
            titleImage.setVisibility(View.GONE);
        } else {
            title.setVisibility(View.GONE);
            titleImage.setVisibility(View.VISIBLE);
            titleImage.findViewById(R.id.iv_title_print_step_image).setBackgroundResource(R.drawable.at_print_title_step1);
            ((TextView) titleImage.findViewById(R.id.tv_title_print_step_1)).setTextColor(getResources().getColor(R.color.colorHighlight));
        }
    }

    /**
     * Shows either the grid or the empty state according to hasPhotos, then re-applies the toolbar
     * and the order-detail-specific visibility.
     */
    private void refreshLayout() {
        hasPhotoLayout.setVisibility(hasPhotos() ? View.VISIBLE : View.GONE);
        noPhotoLayout.setVisibility(hasPhotos() ? View.GONE : View.VISIBLE);
        deleteIcon.setVisibility(hasPhotos() ? View.VISIBLE : View.GONE);
        bottomLayout.setVisibility(hasPhotos() ? View.VISIBLE : View.GONE);

        setupToolbar();

        if (fromOrderDetail) {
            leftView.setVisibility(View.VISIBLE);
            leftTextView.setVisibility(View.GONE);

            rightButton.setVisibility(View.GONE);
            promotionImage.setVisibility(View.GONE);
            gotoOrderDetailView.setVisibility(View.GONE);
            priceCouponTipsLayout.setVisibility(View.GONE);

            // Only the order-detail flow toggles this no-photos label; the other branch leaves it
            // as the layout defines it.
            findViewById(R.id.tv_print_no_photos).setVisibility(hasPhotos() ? View.GONE : View.VISIBLE);
        } else {
            leftView.setVisibility(View.VISIBLE);
            leftTextView.setVisibility(View.GONE);

            rightButton.setVisibility(View.VISIBLE);

            priceCouponTipsLayout.setVisibility(View.VISIBLE);
            toolbarBottomLayout.setVisibility(hasPhotos() ? View.VISIBLE : View.GONE);
        }
    }

    private void updatePromotionBanner() {
        if (fromOrderDetail) {
            promotionImage.setVisibility(View.GONE);
        } else {
            checkPromotionCoupons();
        }
    }

    /**
     * Throws if selectedPhotos is still null, so it is only usable after initPhotos.
     */
    private boolean hasPhotos() {
        return selectedPhotos.size() > 0;
    }

    /**
     * Creates the grid adapter over the mirror list and wires tap and long-press. It also creates
     * the inch adapter and specs list that loadSpecs later fills.
     */
    private void setupGrid() {
        photoAdapter = new PhotoGridAdapter(this);
        photoGrid.setAdapter(photoAdapter);

        photoAdapter.setPreviewSize(selectedInch);
        photoAdapter.setPhotos(selectedPhotos);
        photoAdapter.notifyDataSetChanged();

        photoGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                // In selection mode a tap toggles the item. Deselecting the last selected item
                // leaves selection mode instead of staying in it with nothing chosen.
                if (photoAdapter.isSelectMode()) {
                    photoAdapter.toggleSelection(position);
                    if (photoAdapter.getSelectedCount() <= 0) {
                        setSelectMode(false, 0);
                        photoAdapter.clearSelection();
                    } else {
                        photoAdapter.notifyDataSetChanged();
                    }
                } else {
                    // Outside selection mode, a tap opens the preview at the tapped position with
                    // the whole mirror list and the current inch.
                    ActivityNavigator.openPrintPreview(PrintActivity.this, position, 1,
                            selectedPhotos, selectedInch, false);
                }
            }
        });

        photoGrid.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                if (!photoAdapter.isSelectMode()) {
                    setSelectMode(true, i);
                }

                // Returning true consumes the long-press, so it does not also count as a tap.
                return true;
            }
        });

        inchAdapter = new SpecAdapter(this);
        specs = new ArrayList<>();
    }

    private void bindClickListeners() {
        priceCouponTipsLayout.setOnClickListener(this);
        gotoOrderDetailView.setOnClickListener(this);
        addButton.setOnClickListener(this);
        deleteLayout.setOnClickListener(this);
        deleteIcon.setOnClickListener(this);
        noPhotoCouponText.setOnClickListener(this);
        findViewById(R.id.no_photo_add).setOnClickListener(this);
    }

    /**
     * Guard against adding the same listener twice when onResume runs repeatedly without an onStop
     * in between.
     */
    private void registerPhotoChangeListener() {
        if (!unregistered) {
            return;
        }

        PhotoCache.getInstance().addListener(photoChangeListener);
        unregistered = false;
    }

    /**
     * Requests sizes only when joinCloudKeysWithoutSize yields a non-empty key string for the
     * mirror list.
     */
    private void fetchImageSizes() {
        if (!TextUtils.isEmpty(PhotoUtil.joinCloudKeysWithoutSize(selectedPhotos))) {
            getImageSizeApi().getImageSizes(
                    PhotoUtil.joinCloudKeysWithoutSize(selectedPhotos),
                    new BaseApi.BusinessCallback<ArrayList<ImageSize>>() {
                        @Override
                        public void onSuccess(BusinessResponse response, ArrayList<ImageSize> data, String next) {
                            handleSuccess(response, data, next);
                        }

                        @Override
                        public void onFailure(BusinessResponse response, ArrayList<ImageSize> data, String next) {
                            handleFailure(response, data, next);
                        }

                        public void handleSuccess(BusinessResponse response, ArrayList<ImageSize> data, String next) {
                            // Returned sizes are applied to the mirror photos. Whatever
                            // applyImageSizes reports is written to PhotoStore only when that
                            // result is non-empty. The grid is repainted on every success, and
                            // failures are ignored.
                            ArrayList<ImageSize> imageSizes = PhotoUtil.applyImageSizes(selectedPhotos, data);
                            if (imageSizes != null && imageSizes.size() > 0) {
                                PhotoStore.updateImageSizesBatched(PrintActivity.this, imageSizes);
                            }

                            photoAdapter.notifyDataSetChanged();
                        }

                        public void handleFailure(BusinessResponse response, ArrayList<ImageSize> data, String next) {
                        }
                    });
        }
    }

    @Override
    public String getPageName() {
        return "PrintActivity";
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            // 1000 is the request code used by openVelvofenPicker, 1001 by openLocalPicker, and
            // 10001 is the coupon page result. Results are used only on RESULT_OK.
            case 1001:
            case 1000:
                if (resultCode == RESULT_OK) {
                    ArrayList<Photo> photos = null;
                    if (data != null) {
                        photos = data.getParcelableArrayListExtra("key_selected_photos");
                    }
                    if (photos != null && photos.size() > 0) {
                        // Request 1000 marks photos from the Velvofen picker, so savePhotos skips
                        // the PhotoStore insert only for them.
                        savePhotos(photos, requestCode == 1000);
                    }
                }
                break;
            case 10001:
                if (resultCode == RESULT_OK) {
                    handleCouponIntent(data);
                }
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // Back first leaves selection mode; only a second back leaves the screen.
        if (photoAdapter.isSelectMode()) {
            exitSelectionMode();
        } else {
            exitPage();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.left:
                exitPage();
                break;
            case R.id.left_text:
                exitSelectionMode();
                break;
            case R.id.right:
                // The right button serves two roles: in selection mode it toggles
                // select-all/deselect-all and flips its own label, otherwise it opens the order
                // list.
                if (photoAdapter.isSelectMode()) {
                    if (allSelected) {
                        allSelected = false;
                        photoAdapter.clearSelection();
                        rightButton.setText(getString(R.string.select_all));
                    } else {
                        allSelected = true;
                        photoAdapter.selectAll();
                        rightButton.setText(getString(R.string.deselect));
                    }
                } else {
                    Analytics.onEvent("event_print_orders");
                    // Opening the order list clears the red-dot hint for good.
                    dismissOrderHint();
                    startActivity(new Intent(PrintActivity.this, OrderListActivity.class));
                }
                break;
            case R.id.price_coupon_tips_layout:
            case R.id.tv_print_no_photo_coupon:
                openCouponPage();
                break;
            case R.id.goto_order_detail:
                proceedToPrint();
                break;
            case R.id.add:
            case R.id.no_photo_add:
                showImageSourceDialog();
                break;
            case R.id.delete_icon:
                if (!photoAdapter.isSelectMode()) {
                    // The delete icon enters selection mode with nothing preselected; it does
                    // nothing if selection mode is already on.
                    setSelectMode(true, -1);
                }
                break;
            case R.id.delete_layout:
                confirmDeleteSelected();
                break;
        }
    }

    /**
     * Order matters here. Views are bound before the grid is built, the order-detail flag is read
     * before the layout, and loadSpecs runs last because it fills the adapter and list created in
     * setupGrid.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_print);
        bindViews();
        initPhotos(getIntent());
        readFromOrderDetail();
        initData();
        bindClickListeners();

        loadSpecs();
    }

    @Override
    protected void onDestroy() {
        // Releases the shared-list listener and PhotoCache listener, then cancels the pending
        // coupon, image-size and order requests.
        PrintPhotoList.removeListener(selectionListener);
        unregisterPhotoChangeListener();

        getCouponApi().cancelAll();
        getImageSizeApi().cancelAll();
        getOrderApi().cancelAll();
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-attaching the PhotoCache listener on every resume pairs with its removal in onStop.
        registerPhotoChangeListener();
        refreshOrderHint();
        // Both pickers make addButton unclickable when they open; it becomes clickable again once
        // this screen resumes.
        addButton.setClickable(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Stops reacting to PhotoCache changes while the screen is not visible.
        unregisterPhotoChangeListener();
    }

    /**
     * Handles the promotion coupon exchange. Being static and holding the activity only through a
     * WeakReference, a late response neither keeps the activity alive nor acts on one that is gone
     * or finishing.
     */
    private static class ActivityCouponCallback implements BaseApi.BusinessCallback<Coupon> {
        private WeakReference<PrintActivity> activityRef;
        private String couponType;

        public ActivityCouponCallback(PrintActivity activity, String type) {
            this.activityRef = new WeakReference<>(activity);
            this.couponType = type;
        }

        @Override
        public void onSuccess(BusinessResponse response, Coupon data, String next) {
            handleSuccess(response, data, next);
        }

        @Override
        public void onFailure(BusinessResponse response, Coupon data, String next) {
            handleFailure(response, data, next);
        }

        public void handleSuccess(BusinessResponse response, final Coupon data, String next) {
            final PrintActivity activity = this.activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }

                // On success it shows the coupon name in a dialog, reloads coupons so the new one
                // reaches the price tips, and records the matching already-claimed flag.
                if (response.isSuccess()) {
                    DialogUtil.showMessage(activity,
                            activity.getString(R.string.at_print_coupon_special_tips, data.getCouponName()),
                            activity.getString(R.string.common_ok), new DialogUtil.SimpleCallback() {
                                @Override
                                public void onConfirm() {
                                    DialogUtil.dismiss();
                                }
                            });

                    activity.loadCoupons();

                    if (TextUtils.equals(this.couponType, "次日红包")) {
                        PreferenceStore.putBoolean("sp_already_have_second_day_coupon", true);
                    } else if (TextUtils.equals(this.couponType, "七日红包")) {
                        PreferenceStore.putBoolean("sp_already_have_seventh_day_coupon", true);
                    }
                } else {
                    // A non-success response shows the banner and leaves the flag unset, so a
                    // later check can try the exchange again.
                    PrintPromotionUtils.loadPromotionBanner(activity, activity.promotionImage);
                }
            }
        }

        public void handleFailure(BusinessResponse response, Coupon data, String next) {
            PrintActivity activity = this.activityRef.get();
            if (activity != null) {
                if (activity.isFinishing()) {
                    return;
                }

                // A failed request still records the flag for its type, so that coupon is not
                // requested again, and then shows the banner.
                if (TextUtils.equals(this.couponType, "次日红包")) {
                    PreferenceStore.putBoolean("sp_already_have_second_day_coupon", true);
                } else if (TextUtils.equals(this.couponType, "七日红包")) {
                    PreferenceStore.putBoolean("sp_already_have_seventh_day_coupon", true);
                }

                PrintPromotionUtils.loadPromotionBanner(activity, activity.promotionImage);
            }
        }
    }

    /**
     * Resyncs the mirror from PrintPhotoList when PhotoCache reports a change. It repaints the
     * grid only, without re-laying out the screen, and does nothing while unregistered.
     */
    private class PhotoChangeListener implements Callback {
        @Override
        public void call() {
            if (unregistered) {
                return;
            }

            selectedPhotos.clear();
            selectedPhotos.addAll(PrintPhotoList.getPrintPhotos());
            photoAdapter.notifyDataSetChanged();
        }
    }

    private void openCouponPage() {
        Analytics.onEvent("event_print_coupon");
        ActivityNavigator.openCoupon(this, couponId, 0, false);
    }

    /**
     * In the order-detail flow, leaving goes through proceedToPrint to hand the photos back.
     * Otherwise the screen finishes with the zoom-out transition.
     */
    private void exitPage() {
        if (fromOrderDetail) {
            proceedToPrint();
        } else {
            finish();
            overridePendingTransition(R.anim.slide_none, R.anim.zoom_out);
        }
    }

    private void handleLaunchIntent() {
        Intent intent = getIntent();
        handleCouponIntent(intent);
    }

    /**
     * Each PrintPromotionUtils check returns true when it has stopped the flow itself.
     */
    private void proceedToPrint() {
        if (PrintPromotionUtils.warnVideoAndRaw(this, PrintPhotoList.getPrintPhotos())) {
            return;
        }

        if (PrintPromotionUtils.promptUnuploaded(this, PrintPhotoList.getPrintPhotos())) {
            return;
        }

        // submitOrder runs right away only when both checks pass. checkLowInchCount's dialog can
        // still call it later when the user ignores the warning.
        if (checkPhotoCount()) {
            if (checkLowInchCount()) {
                submitOrder();
            }
        }
    }

    private void openOrderDetail() {
        Analytics.onEvent("event_print_order_detail");

        // The order-detail flow goes back with selectedInch; the first step picks the inch next.
        if (fromOrderDetail) {
            ActivityNavigator.openOrderDetail(this, PrintPhotoList.getPrintPhotos(), selectedInch, couponId, couponReward,
                    1, true);
        } else {
            ActivityNavigator.openInchSelect(this, PrintPhotoList.getPrintPhotos(), couponId, couponReward,
                    0, true);
        }
    }

    /**
     * Skipped in the order-detail flow. Otherwise the adapter's item count is tested against
     * PrintPromotionUtils' minimum.
     */
    private boolean checkPhotoCount() {
        if (fromOrderDetail) {
            return true;
        }

        if (PrintPromotionUtils.isBelowMinimumCount(photoAdapter.getCount())) {
            DialogUtil.showCustomDialog(this,
                    getResources().getString(R.string.tip),
                    getString(R.string.print_alert_photo_number),
                    getResources().getString(R.string.print_confirm_printing),
                    getResources().getString(R.string.print_photo_number_add_photos),
                    new DialogUtil.ConfirmCallback() {
                        @Override
                        public void onCancel() {
                            DialogUtil.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            DialogUtil.dismiss();
                            // Confirm opens the Velvofen picker to add more photos, while cancel
                            // only closes the dialog. Either way this returns false, so no order
                            // is started from here.
                            openVelvofenPicker();
                        }
                    }, false, false);
            return false;
        } else {
            return true;
        }
    }

    private boolean checkLowInchCount() {
        // Returns true only when getLowResolutionCount() is 0 or less. Otherwise the dialog decides:
        // cancel submits anyway, confirm stays on this screen.
        if (1 <= photoAdapter.getLowResolutionCount()) {
            DialogUtil.showCustomDialog(this,
                    getResources().getString(R.string.tip),
                    String.format(getResources().getString(R.string.print_alert_low), photoAdapter.getLowResolutionCount()),
                    getResources().getString(R.string.print_alert_low_ignore),
                    getResources().getString(R.string.print_alert_low_reselect),
                    new DialogUtil.ConfirmCallback() {
                        @Override
                        public void onCancel() {
                            DialogUtil.dismiss();
                            submitOrder();
                        }

                        @Override
                        public void onConfirm() {
                            DialogUtil.dismiss();
                        }
                    }, false, false);
            return false;
        } else {
            return true;
        }
    }

    /**
     * Before moving on, queries orders with fixed arguments under a cancelable loading dialog;
     * cancelling it cancels the pending order requests.
     */
    private void submitOrder() {
        CoordinateValidator.showLoading(PrintActivity.this, null, R.string.loading, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                getOrderApi().cancelAll();
            }
        });

        getOrderApi().listOrdersByCondition("1", 1, 0,
                new BaseApi.BusinessCallback<ArrayList<Order>>() {
                    @Override
                    public void onSuccess(BusinessResponse response, ArrayList<Order> data, String next) {
                        handleSuccess(response, data, next);
                    }

                    @Override
                    public void onFailure(BusinessResponse response, ArrayList<Order> data, String next) {
                        handleFailure(response, data, next);
                    }

                    public void handleSuccess(BusinessResponse response, ArrayList<Order> data, String next) {
                        CoordinateValidator.dismissLoading();
                        // A non-empty result shows PrintPromotionUtils' dialog instead of
                        // continuing; only an empty list proceeds to openOrderDetail.
                        if (data.size() > 0) {
                            PrintPromotionUtils.showUnpaidOrderDialog(PrintActivity.this);
                        } else {
                            openOrderDetail();
                        }
                    }

                    public void handleFailure(BusinessResponse response, ArrayList<Order> data, String next) {
                        CoordinateValidator.dismissLoading();
                        Toast.makeText(PrintActivity.this, response.getDescription(), Toast.LENGTH_LONG).show();
                    }
                });
    }

    /**
     * Offers the Velvofen and local photo sources in a custom dialog. The camera option is hidden,
     * and every button dismisses the dialog first.
     */
    private void showImageSourceDialog() {
        final LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        LinearLayout chooseImage = (LinearLayout) inflater.inflate(R.layout.dialog_choose_image_source, null);
        TextView title = ((TextView) chooseImage.findViewById(R.id.choose_image_title));
        title.setText(R.string.discover_choose_pic_source);

        chooseImage.findViewById(R.id.choose_from_camera).setVisibility(View.GONE);

        final Dialog dialog = CoordinateValidator.createDialog(PrintActivity.this,
                chooseImage, R.style.Theme_CustomDialog_Animation);

        chooseImage.findViewById(R.id.choose_from_velvofen).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openVelvofenPicker();
            }
        });

        chooseImage.findViewById(R.id.choose_from_local).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
                openLocalPicker();
            }
        });

        chooseImage.findViewById(R.id.choose_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dialog.dismiss();
            }
        });

        dialog.show();
    }

    /**
     * Starts PhotoSelectActivity for request 1001 with fixed mode and source extras, and blocks
     * the add button until onResume.
     */
    private void openLocalPicker() {
        Intent intent = new Intent(PrintActivity.this, PhotoSelectActivity.class);
        intent.putExtra("key_select_mode", 9);
        intent.putExtra("extra_data_source_from", 1);

        addButton.setClickable(false);
        startActivityForResult(intent, 1001);
    }

    /**
     * Uses request 1000, which onActivityResult treats as Velvofen photos that need no PhotoStore
     * insert.
     */
    private void openVelvofenPicker() {
        Analytics.onEvent("event_print_add");

        addButton.setClickable(false);
        PhotoSelectActivity.start(PrintActivity.this, null,
                1000, null, null, R.anim.slide_bottom_to_top, R.anim.slide_none_medium_time,
                5);
    }

    private void confirmDeleteSelected() {
        // With nothing selected, only a toast appears and selection mode stays on.
        if (photoAdapter.getSelectedCount() <= 0) {
            Toast.makeText(this, R.string.need_select_photos, Toast.LENGTH_LONG).show();
        } else {
            DialogUtil.showCustomDialog(PrintActivity.this,
                    getResources().getString(R.string.tip),
                    getResources().getString(R.string.print_alert_cancel),
                    getResources().getString(R.string.cancel),
                    getResources().getString(R.string.confirm),
                    new DialogUtil.ConfirmCallback() {
                        @Override
                        public void onCancel() {
                            DialogUtil.dismiss();
                        }

                        @Override
                        public void onConfirm() {
                            DialogUtil.dismiss();
                            // The selected positions are read before exitSelectionMode clears the
                            // selection. The mirror is then refilled directly so hasPhotos and the
                            // grid reflect the removal when selection mode is left.
                            PrintPhotoList.removeIndices(photoAdapter.getSelectedPositions());

                            selectedPhotos.clear();
                            selectedPhotos.addAll(PrintPhotoList.getPrintPhotos());

                            exitSelectionMode();
                        }
                    }, false, false);
        }
    }
}
