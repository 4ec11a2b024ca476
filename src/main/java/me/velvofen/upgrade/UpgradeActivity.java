/*
 * Shows the user's storage use, lists products already bought and products still for sale, and
 * buys a tapped product. onCreate fills the space figures from the cached user, then requests the
 * product list and the server's space figures. productsCallback splits the products into paid and
 * unpaid lists and, when in-app billing is on, starts a PayManager that looks for existing orders.
 * A purchase goes through PayManager or PayService. A PayManager order is checked by
 * GoogleBillingApi, and a confirmed payment reloads both products and space.
 */
package me.velvofen.upgrade;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.solsator.sdk.BaseApi.BusinessCallback;
import com.solsator.sdk.SolsatorSdk;
import com.solsator.sdk.api.GoogleBillingApi;
import com.solsator.sdk.api.UserApi;
import com.solsator.sdk.business.ProductBusiness;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Product;
import com.solsator.sdk.model.Space;
import com.solsator.sdk.model.User;
import com.solsator.sdk.util.ScreenUtils;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.album.FreeSpaceActivity;
import me.velvofen.app.BaseActivity;
import me.velvofen.util.ActivityNavigator;
import me.velvofen.util.ConfigUtil;
import me.velvofen.cache.PhotoCache;
import me.velvofen.service.BoolCallback;
import me.velvofen.service.PayManager;
import me.velvofen.service.PayService;
import me.velvofen.service.billing.Order;
import me.velvofen.service.billing.OrderCallback;
import me.velvofen.service.billing.OrderList;
import me.velvofen.service.billing.OrderListCallback;
import me.velvofen.service.billing.PayResponse;

public class UpgradeActivity extends BaseActivity implements View.OnClickListener, AdapterView.OnItemClickListener {

    private TextView sizeText;
    private TextView totalSizeText;
    private TextView usedSizeText;
    private TextView spaceDescText;
    private RelativeLayout freeSpaceLayout;
    private ListView unpaidListView;
    private ListView paidListView;


    /**
     * Full product list from the server; null until productsCallback first succeeds, and read by
     * showProducts and by the order loop in initPayManager.
     */
    ArrayList<Product> products;
    /**
     * Rebuilt by showProducts in the same order as the unpaid list adapter, so the position passed
     * to onItemClick indexes straight into it.
     */
    private ArrayList<Product> unpaidProducts;

    /**
     * Created in initPayManager and again on each item tap when in-app billing is on;
     * onActivityResult hands billing results to it and onDestroy releases it.
     */
    private PayManager payManager;

    /**
     * Receives the server's check of a purchase token; on success a true flag means the payment
     * counted, so the paid message is shown and products and space are reloaded, while false shows
     * the server's description instead.
     */
    private BusinessCallback<Boolean> verifyCallback = new BusinessCallback<Boolean>() {
        @Override
        public void onFailure(final BusinessResponse resp, Boolean isPayed, String ex) {
            Toast.makeText(UpgradeActivity.this, resp.getDescription(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(final BusinessResponse resp, Boolean ignore, String torken) {

            String str = getString(R.string.payed_success);
            if (!ignore) {
                str = resp.getDescription();

            } else {
                loadProducts();
                loadSpace();
            }
            Toast.makeText(UpgradeActivity.this, str, Toast.LENGTH_LONG).show();
        }
    };

    /**
     * Saves and redraws only when the server's total differs from the cached user's, e.g. a cached
     * total of 5 GB against a server total of 10 GB; equal totals skip both the save and the
     * redraw.
     */
    private BusinessCallback<Space> spaceCallback = new BusinessCallback<Space>() {
        @Override
        public void onFailure(BusinessResponse resp, Space space, String ex) {
            Toast.makeText(UpgradeActivity.this, resp.getDescription(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(BusinessResponse resp, Space space, String ex) {
            if (space.getTotalSpace() != SolsatorSdk.currentUser.getTotalSpace()) {
                SolsatorSdk.currentUser.setSpace(space);
                User.saveData(SolsatorSdk.currentUser);
                updateSpaceInfo();
            }

        }
    };

    /**
     * Both paths dismiss the progress dialog opened by loadProducts; initPayManager runs only
     * after products is set because its order loop walks that list.
     */
    private BusinessCallback<ArrayList<Product>> productsCallback = new BusinessCallback<ArrayList<Product>>() {
        @Override
        public void onFailure(BusinessResponse resp, ArrayList<Product> ignore, String ex) {
            ScreenUtils.dismissProgress();
            Toast.makeText(UpgradeActivity.this, resp.getDescription(), Toast.LENGTH_LONG).show();
        }

        @Override
        public void onSuccess(BusinessResponse resp, ArrayList<Product> response, String ex) {
            ScreenUtils.dismissProgress();
            UpgradeActivity.this.products = response;
            showProducts();
            if (SolsatorSdk.useInAppBilling()) {
                initPayManager();
            }
        }
    };

    /**
     * A successful order is verified only when its user id matches the signed-in user; orders for
     * any other id are dropped without a message.
     */
    private OrderCallback payCallback = new OrderCallback() {
        @Override
        public void onResult(PayResponse payResponse, Order order) {
            if (payResponse.isFailure()) {
                Toast.makeText(UpgradeActivity.this, payResponse.getMessage(), Toast.LENGTH_LONG).show();
            } else {
                if (TextUtils.equals(order.getUserId(), SolsatorSdk.currentUser.getObjectId())) {
                    queryOrder(order);
                }
            }
        }

    };

    final void queryOrder(Order order) {
        new GoogleBillingApi().buyWithGoogle(order.getToken(), verifyCallback);
    }

    /**
     * Cancelling the progress dialog finishes the activity; the dialog is otherwise closed by
     * productsCallback when the request ends.
     */
    final void loadProducts() {
        ScreenUtils.showProgressDialog(this, null, R.string.progressBar, true, false, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialogInterface) {

                ActivityNavigator.finishWithTransition(UpgradeActivity.this, 1);
            }
        });
        ProductBusiness sdkhttp = new ProductBusiness();
        sdkhttp.getProducts(productsCallback);
    }


    private void bindListeners() {
        freeSpaceLayout.setOnClickListener(this);
        unpaidListView.setOnItemClickListener(this);
    }

    /**
     * Products with getIsPayed() equal to 0 go to the buy list and all others to the paid list; an
     * empty group leaves its list view untouched, and the buy title is only ever made visible
     * here, never hidden.
     */
    final void showProducts() {

        if (products != null) {
            ProductAdapter adapter;

            unpaidProducts = new ArrayList<>();
            ArrayList<Product> paidProducts = new ArrayList<>();

            for (Product pro : products) {
                if (pro.getIsPayed() == 0) {
                    unpaidProducts.add(pro);
                } else {
                    paidProducts.add(pro);
                }
            }
            if (paidProducts.size() > 0) {
                adapter = new ProductAdapter(this, paidProducts);
                paidListView.setAdapter(adapter);
                ScreenUtils.setListViewHeight(paidListView);
            }
            if (unpaidProducts.size() > 0) {
                adapter = new ProductAdapter(this, unpaidProducts);
                unpaidListView.setAdapter(adapter);
                ScreenUtils.setListViewHeight(unpaidListView);
                findViewById(R.id.buy_title).setVisibility(View.VISIBLE);
            }
        }

    }

    final void loadSpace() {
        new UserApi().getSpace(spaceCallback);
    }

    /**
     * Cache size is multiplied by 1024 before being set against the user's total; formatSize
     * yields a number and a unit, and only the whole part of the total is shown, e.g. "9.5" and
     * "GB" give "9" in the large text and "9GB" in the total line.
     */
    final void updateSpaceInfo() {
        long used = PhotoCache.getInstance().getTotalSize() * 1024L;
        long total = SolsatorSdk.getCurrentUser().getTotalSpace();
        String percent = ScreenUtils.formatPercent(used, total);

        String[] totalStr = ScreenUtils.formatSize(total);
        String[] usedStr = ScreenUtils.formatSize(used);
        // TextUtils.split takes a regular expression, hence the escaped dot; a number with no dot
        // comes back whole in size[0].
        String[] size = TextUtils.split(totalStr[0], "\\.");
        String totalSpace = String.format(getString(R.string.total_available_space), size[0] + totalStr[1]);
        String usedSpace = String.format(getString(R.string.used_space), usedStr[0] + usedStr[1], percent);
        String availableSpace = String.format(getString(R.string.free_space_description),
                ConfigUtil.getConfig().getTotalSpace());


        sizeText.setText(size[0]);
        totalSizeText.setText(totalSpace);
        usedSizeText.setText(usedSpace);
        spaceDescText.setText(availableSpace);

    }

    private void openFreeSpace() {

        Intent intent = new Intent(this, FreeSpaceActivity.class);
        startActivity(intent);
    }

    /**
     * Queries orders the billing side already holds and sends for verification each one whose
     * product is still unpaid here and whose user id is the current user's, so a payment finished
     * earlier but not recorded gets confirmed.
     */
    final void initPayManager() {
        payManager = new PayManager(this);
        payManager.queryOrders(new OrderListCallback() {
            @Override
            public void onResult(PayResponse payResponse, OrderList orders) {
                if (payResponse.isSuccess()) {
                    for (Product pro : products) {
                        Order order = orders.getOrder(pro.getProId());
                        // verify the states local and remote
                        if (order != null && pro.isUnPayed() && TextUtils.equals(order.getUserId(), SolsatorSdk.currentUser.getObjectId())) {
                            queryOrder(orders.getOrder(pro.getProId()));
                        }
                    }
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "UpgradeActivity";
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results that PayManager handles are not passed on to the base class.
        if (!payManager.handleActivityResult(requestCode, resultCode, data)) {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    @Override
    public void onClick(View view) {
        // Only the free space layout is registered with this listener, by bindListeners.
        switch (view.getId()) {
            case R.id.free_space_layout:
                openFreeSpace();
                break;
            default:
                break;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_upgrade);
        setupToolbar(R.string.upgrade_title);
        sizeText = (TextView) findViewById(R.id.size);
        totalSizeText = (TextView) findViewById(R.id.total_size);
        usedSizeText = (TextView) findViewById(R.id.used_size);
        spaceDescText = (TextView) findViewById(R.id.space_desc);
        freeSpaceLayout = (RelativeLayout) findViewById(R.id.free_space_layout);
        unpaidListView = (ListView) findViewById(R.id.buy_list);
        paidListView = (ListView) findViewById(R.id.free_space_list);
        // Cached figures are drawn first so the header is filled before the network replies.
        updateSpaceInfo();
        loadProducts();
        loadSpace();
        bindListeners();
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // payManager stays null when in-app billing was never started, so there is nothing to
        // release.
        if (payManager != null) {
            payManager.release();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
        // buy through the pay manager when in-app billing is used, otherwise through the pay service
        if (SolsatorSdk.useInAppBilling()) {
            payManager = new PayManager(this);
            // Position i is taken from the unpaid list, which matches unpaidProducts.
            payManager.purchase(unpaidProducts.get(i).getProId(), payCallback, SolsatorSdk.currentUser.getObjectId());
        } else {
            ScreenUtils.showProgress(this, "", R.string.progressBar, true);
            // A true result means the payment went through, so products and space are fetched
            // again.
            PayService.pay(this, unpaidProducts.get(i).getProId(), new BoolCallback() {
                @Override
                public void onResult(boolean ignore) {
                    if (ignore) {
                        loadProducts();
                        loadSpace();
                    }
                }
            });
        }
    }
}
