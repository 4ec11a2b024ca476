/*
 * Shows the user's orders in a paged list with pull-to-refresh and load-more. Every request goes
 * through loadOrders with an offset of page * pageSize and shares one callback. That callback
 * reads the loadingMore, refreshing and showProgress flags set by the mode methods to decide
 * whether to replace or append rows and which indicator to stop. Opening an order starts
 * OrderDetailActivity for a result. On return, only that order's status is fetched again and
 * patched into its row.
 */
package me.velvofen.print;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Order;
import com.solsator.sdk.model.OrderDetail;
import com.solsator.sdk.util.CoordinateValidator;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.analytics.Analytics;
import me.velvofen.app.BaseActivity;
import me.velvofen.order.OrderDetailActivity;
import me.velvofen.view.LoadMoreListView;

public class OrderListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener,
        LoadMoreListView.OnLoadMoreListener {

    private LinearLayout hasOrderLayout;
    private RelativeLayout noOrdersLayout;
    private LoadMoreListView orderListView;
    private SwipeRefreshLayout swipeRefresh;

    private OrderListAdapter adapter;
    private Order selectedOrder;

    private ArrayList<Order> orders = new ArrayList<>();

    private int page = 0;
    private int pageSize = 10;
    private int lastCount = 0;
    private Context context;
    private boolean loadingMore = false;
    private boolean refreshing = false;
    private boolean showProgress = true;

    /**
     * Shared by the first load, refresh and load-more. The mode flags set before each request tell
     * it how to finish.
     */
    private BaseApi.BusinessCallback<ArrayList<Order>> orderListCallback =
            new BaseApi.BusinessCallback<ArrayList<Order>>() {
                @Override
                public void onFailure(BusinessResponse failureResponse, ArrayList<Order> data, String message) {
                    // page is left unchanged here, so the next load-more asks for the same offset
                    // again.
                    finishLoading();
                    Toast.makeText(context,
                            context.getResources().getString(R.string.check_validation_error),
                            Toast.LENGTH_SHORT).show();
                    updateEmptyState();
                    CoordinateValidator.dismissLoadingDialog();
                }

                @Override
                public void onSuccess(BusinessResponse successResponse, ArrayList<Order> data, String message) {
                    // page advances only on success, and lastCount keeps this reply's size for
                    // hasMoreData. A refresh has set page to 0 and refreshing to true, so the old
                    // rows are dropped before the reply is added; a load-more only appends.
                    ++page;
                    lastCount = data.size();
                    if ((orders.size() > 0) && refreshing) {
                        orders.clear();
                    }
                    orders.addAll(data);
                    adapter.notifyDataSetChanged();
                    finishLoading();
                    updateEmptyState();
                    CoordinateValidator.dismissLoadingDialog();

                }
            };

    private void bindViews() {
        hasOrderLayout = (LinearLayout) findViewById(R.id.order_list_has_order);
        noOrdersLayout = (RelativeLayout) findViewById(R.id.order_list_no_orders);
        orderListView = (LoadMoreListView) findViewById(R.id.order_list_view);
        swipeRefresh = (SwipeRefreshLayout) findViewById(R.id.swipe_refresh);
    }

    private void setupListeners() {
        orderListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                // selectedOrder holds the row's own Order object so refreshSelectedOrder can
                // update it in place. Request code 0 is the one onActivityResult checks for.
                selectedOrder = orders.get(i);
                Analytics.onEvent("event_print_orders_view");
                Intent intent = new Intent(OrderListActivity.this, OrderDetailActivity.class);
                intent.putExtra("intent_order_id", orders.get(i).getOrderId());
                startActivityForResult(intent, 0);
            }
        });

        swipeRefresh.setOnRefreshListener(this);
        orderListView.setOnLoadMoreListener(this);
    }

    private void setupAdapter() {
        adapter = new OrderListAdapter(context);
        adapter.setOrders(orders);
        orderListView.setAdapter(adapter);
        // The first load runs with showProgress still true from its initial value, so
        // finishLoading also dismisses the dialog shown here.
        CoordinateValidator.showLoadingDialog(this, null, R.string.loading, true);
        loadOrders();
    }

    private void loadOrders() {
        OrderApi orderApi = new OrderApi();
        // Offset is page * pageSize: with page 2 and pageSize 10 this asks for 10 orders starting
        // at offset 20.
        orderApi.listOrders(page * pageSize, pageSize, orderListCallback);
    }

    private void initViews() {
        // Both layouts start hidden until the first reply or failure picks one in
        // updateEmptyState.
        hasOrderLayout.setVisibility(View.GONE);
        noOrdersLayout.setVisibility(View.GONE);
        swipeRefresh.setColorSchemeResources(android.R.color.holo_red_light,
                android.R.color.holo_green_light,
                android.R.color.holo_blue_light,
                android.R.color.holo_orange_light);
    }

    private void updateEmptyState() {
        // With no orders, the list layout is made INVISIBLE rather than GONE, so it keeps its
        // space. With orders, the empty layout is GONE.
        if (orders.size() < 1) {
            noOrdersLayout.setVisibility(View.VISIBLE);
            hasOrderLayout.setVisibility(View.INVISIBLE);
        } else {
            hasOrderLayout.setVisibility(View.VISIBLE);
            noOrdersLayout.setVisibility(View.GONE);
        }
    }

    private void setLoadMoreMode() {
        // Load-more keeps page as it is, so the request continues from the next offset.
        loadingMore = true;
        refreshing = false;
        showProgress = false;
    }

    private void setRefreshMode() {
        // Resetting page to 0 makes the next request start from the first order again.
        page = 0;
        refreshing = true;
        loadingMore = false;
        showProgress = false;
    }

    private void finishLoading() {
        // A short page turns load-more off: a reply of 7 orders with pageSize 10 leaves lastCount
        // at 7, so hasMoreData is false.
        orderListView.setCanLoadMore(hasMoreData());
        if (loadingMore) {
            orderListView.finishLoading();
        }
        if (refreshing) {
            swipeRefresh.setRefreshing(false);
        }
        if (showProgress) {
            CoordinateValidator.dismissLoadingDialog();
        }
    }

    // A full page means there may be more orders to load
    private boolean hasMoreData() {
        return lastCount == pageSize;
    }

    /**
     * Refetches only the selected order's detail, copies its status and status text onto the same
     * Order object held in orders, and redraws. A failure leaves the row as it was.
     */
    private void refreshSelectedOrder() {
        if (selectedOrder == null) return;

        OrderApi orderApi = new OrderApi();
        orderApi.getOrderDetail(selectedOrder.getOrderId(), new BaseApi.BusinessCallback<OrderDetail>() {
            @Override
            public void onFailure(BusinessResponse failureResponse,
                                  OrderDetail data,
                                  String message) {
            }

            @Override
            public void onSuccess(BusinessResponse successResponse,
                                  OrderDetail data,
                                  String message) {
                // Checked again inside the callback because the reply arrives after the request
                // was made.
                if (selectedOrder != null
                        && adapter != null) {
                    selectedOrder.setStatusDesc(data.getStatusDesc());
                    selectedOrder.setStatus(data.getStatus());
                    adapter.notifyDataSetChanged();
                }
            }
        });
    }

    @Override
    public String getPageName() {
        return "OrderListActivity";
    }

    @Override
    public void onRefresh() {
        setRefreshMode();
        loadOrders();
    }

    @Override
    public void onLoadMore() {
        setLoadMoreMode();
        loadOrders();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Runs for any result code returned for request 0.
        if(requestCode == 0) {
            refreshSelectedOrder();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);

        setupToolbar(R.string.order_list_page_title);
        // context must be set before setupAdapter, which builds the adapter with it. The shared
        // callback also uses it for its failure toast.
        context = this;
        bindViews();
        setupListeners();
        initViews();
        setupAdapter();
    }

}
