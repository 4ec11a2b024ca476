/*
 * Shows a paged list of orders with pull-to-refresh and load-more at the bottom. Each page request
 * asks the presenter for pageSize orders starting at pageIndex * pageSize. showOrders replaces the
 * list after a refresh or appends to it after a load-more. finishLoading then stops the active
 * spinner and enables load-more only when the last page was full. Tapping a row opens the order
 * detail for a result; on return, the tapped order's detail is fetched, and showOrderDetail
 * updates that row.
 */
package me.velvofen.buy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnItemClick;

import com.solsator.sdk.model.buy.Order;
import com.solsator.sdk.model.buy.OrderDetail;

import java.util.ArrayList;

import me.velvofen.R;
import me.velvofen.app.BaseActivity;
import me.velvofen.buy.adapter.OrderAdapter;
import me.velvofen.buy.presenter.OrderActions;
import me.velvofen.buy.view.OrderListView;
import me.velvofen.view.AutoSwipeRefreshLayout;
import me.velvofen.view.LoadMoreListView;

/**
 * 订单列表
 * <p/>
 */
public abstract class OrderListActivity extends BaseActivity implements
        SwipeRefreshLayout.OnRefreshListener, OrderListView, LoadMoreListView.OnLoadMoreListener {

    /**
     * Base list of orders with pull-to-refresh and paged load-more. Subclasses supply the
     * presenter and title.
     */
    @BindView(R.id.order_list_has_order)
    public LinearLayout hasOrder;

    @BindView(R.id.order_list_no_orders)
    public RelativeLayout noOrder;

    @BindView(R.id.swipe_refresh)
    public AutoSwipeRefreshLayout swipe;

    @BindView(R.id.order_list_view)
    public LoadMoreListView listView;
    protected OrderActions presenter;
    protected Order selectedOrder;
    protected OrderAdapter adapter;
    protected ArrayList<Order> orders;
    /**
     * Number of pages already shown. The next request starts at pageIndex * pageSize; for example,
     * 2 pages of 10 give offset 20.
     */
    private int pageIndex = 0;
    private int pageSize = 10;
    /**
     * Size of the last page received. It is compared with pageSize to decide whether more pages
     * may exist.
     */
    private int lastCount = 0;
    private boolean isLoadingMore = false;
    /**
     * Starts true so the very first load counts as a refresh: it clears the list, sets pageIndex
     * to 1 and stops the swipe spinner.
     */
    private boolean isRefreshing = true;

    private void startLoadMore() {
        isRefreshing = false;
        isLoadingMore = true;
    }

    private void startRefresh() {
        pageIndex = 0;
        isRefreshing = true;
        isLoadingMore = false;
    }

    /**
     * A full page (10 of 10) allows another load; a short one (7 of 10) turns load-more off.
     */
    private boolean hasMorePages() {
        return lastCount == pageSize;
    }

    @Override
    public void showOrderDetail(OrderDetail order) {
        if (null == order) {
            return;
        }
        if (null == selectedOrder || null == adapter) {
            return;
        }
        // Updates the tapped row in place from the detail: its status and status text.
        selectedOrder.setStatusDesc(order.getStatusDesc());
        selectedOrder.setStatus(order.getStatus());
        adapter.notifyDataSetChanged();
    }

    public void refreshOrder(String orderId) {
        presenter.fetchOrderDetail(orderId);
    }

    @Override
    public void showOrders(ArrayList<Order> orders) {
        if (this.orders == null) {
            this.orders = new ArrayList<>();
        }
        // A null page changes no data but still ends the spinners and updates the empty view.
        if (null != orders) {
            lastCount = orders.size();
            // A refresh answers with the first page, even when two refreshes overlap.
            pageIndex = isRefreshing ? 1 : pageIndex + 1;
            if (isRefreshing) {
                this.orders.clear();
            }
            this.orders.addAll(orders);
            // The adapter holds this same list, so later additions show after
            // notifyDataSetChanged.
            adapter.setOrders(this.orders);
            adapter.notifyDataSetChanged();
        }
        finishLoading();
        // Visibility follows the adapter count, so a refresh that returns nothing shows the
        // no-orders view.
        hasOrder.setVisibility(adapter.getCount() > 0 ? View.VISIBLE : View.GONE);
        noOrder.setVisibility(adapter.getCount() > 0 ? View.GONE : View.VISIBLE);
    }

    public abstract void initTitle();

    public abstract void initData();

    public void bindViews() {
        ButterKnife.bind(this);
    }

    public void setupSwipeRefresh() {
        hasOrder.setVisibility(View.VISIBLE);
        noOrder.setVisibility(View.GONE);
        swipe.setColorSchemeResources(android.R.color.holo_red_light, android.R.color.holo_green_light,
                android.R.color.holo_blue_light, android.R.color.holo_orange_light);
        swipe.autoRefresh();
    }

    public void bindListeners() {
        swipe.setOnRefreshListener(this);
        listView.setOnLoadMoreListener(this);
    }

    @Override
    public void onRefresh() {
        startRefresh();
        loadPage();
    }

    public void initAdapter() {
        adapter = new OrderAdapter(this);
        // orders may still be null here. The adapter then counts 0 rows until showOrders sets a
        // list.
        adapter.setOrders(orders);
        listView.setAdapter(adapter);
    }

    public void loadFirstPage() {
        loadPage();
    }

    /**
     * Only the spinner of the load in progress is stopped.
     */
    public void finishLoading() {
        listView.setCanLoadMore(hasMorePages());
        if (isLoadingMore) {
            listView.finishLoading();
        }
        if (isRefreshing) {
            swipe.setRefreshing(false);
        }
    }

    @Override
    public void onLoadMore() {
        startLoadMore();
        loadPage();
    }

    @OnItemClick(R.id.order_list_view)
    public void onItemClick(int i) {
        if (null == orders) {
            return;
        }
        // The tapped order is kept so showOrderDetail can update it after the detail screen
        // returns.
        selectedOrder = orders.get(i);

        Intent intent = new Intent(this,SdOrderDetailActivity.class);
        intent.putExtra("orderId",selectedOrder.getOrderId());
        // Request code 0 is what onActivityResult matches to refresh this order.
        startActivityForResult(intent, 0);
    }

    public void loadPage() {
        presenter.loadOrders(pageIndex * pageSize, pageSize);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        switch (requestCode) {
            case 0:
                // The order is refreshed on any result code, not only RESULT_OK.
                if (null != selectedOrder) {
                    refreshOrder(selectedOrder.getOrderId());
                }
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_list);
        // Views are bound first because every later step touches them. The adapter is set before
        // loadFirstPage because showOrders writes to it.
        bindViews();
        initData();
        initTitle();
        setupSwipeRefresh();
        bindListeners();
        initAdapter();
        loadFirstPage();
    }

}
