/*
 * Backs the order list screen. loadOrders and fetchOrderDetail go through OrderActions to an
 * OrderApi that posts to this holder's handler. handleMessage then hands the list (code 52) or one
 * order's detail (code 50) to OrderListView. A failure (code -30) shows a long toast, and no
 * loading state is touched. release also releases the OrderApi, which cancels requests that
 * service still has open.
 */
package me.velvofen.buy.presenter;

import android.app.Activity;
import android.os.Message;
import android.widget.Toast;

import com.solsator.sdk.model.buy.Order;
import com.solsator.sdk.model.buy.OrderDetail;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;

import java.util.ArrayList;

import me.velvofen.buy.model.OrderApi;
import me.velvofen.buy.view.OrderListView;

public class OrderListPresenter extends HandlerHolder implements OrderActions {

    private Activity activity;
    private OrderListView orderListView;

    public OrderApi orderApi;

    public OrderListPresenter(Activity activity, OrderListView orderListView) {
        this.activity = activity;
        this.orderListView = orderListView;
        this.orderApi = new OrderApi(activity, handler);
    }

    @Override
    public void loadOrders(int offset, int limit) {
        orderApi.loadOrders(offset, limit);
    }

    @Override
    public void fetchOrderDetail(String orderNo) {
        orderApi.fetchOrderDetailByNo(orderNo);
    }

    @Override
    public boolean handleMessage(Message msg) {
        switch (msg.what) {
            // order list
            case 52: {
                Result result = (Result) msg.obj;
                // This is an unchecked cast; the data is the ArrayList<Order> posted by
                // OrderApi.loadOrders.
                orderListView.showOrders((ArrayList<Order>) result.getData());
            }
            break;
            // order detail by number
            case 50: {
                Result result = (Result) msg.obj;
                orderListView.showOrderDetail((OrderDetail) result.getData());
            }
            break;
            // request failed
            case -30: {
                Result result = (Result) msg.obj;
                Toast.makeText(activity, result.errorMessage, Toast.LENGTH_LONG).show();
            }
            break;
        }
        return super.handleMessage(msg);
    }

    @Override
    public void release() {
        super.release();
        // Cancels the order requests still open on this presenter's OrderApi.
        orderApi.release();
    }
}
