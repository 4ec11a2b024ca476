/*
 * Drives order creation. It forwards detail and create requests to its own OrderApi, built with
 * this holder's handler, and turns the codes that come back into CreateOrderView calls. Codes 48
 * and 49 and the -30 failure each call hideLoading first, so the view leaves its wait state on
 * every handled outcome.
 */
package me.velvofen.buy.presenter;

import android.app.Activity;
import android.os.Message;
import android.widget.Toast;

import com.solsator.sdk.model.buy.SdOrderDetail;
import com.solsator.sdk.handler.HandlerHolder;
import com.solsator.sdk.result.Result;

import me.velvofen.buy.model.OrderApi;
import me.velvofen.buy.view.CreateOrderView;

public class CreateOrderPresenter extends HandlerHolder {

    private Activity activity;
    private CreateOrderView createOrderView;

    public OrderApi orderApi;

    public CreateOrderPresenter(Activity activity, CreateOrderView createOrderView) {
        this.activity = activity;
        this.createOrderView = createOrderView;
        this.orderApi = new OrderApi(activity, handler);

    }

    public void fetchOrderDetailById(int productId, int prepayId) {
        orderApi.fetchOrderDetailById(productId, prepayId);
    }

    public void createOrder(int productId, int prepayId, String user, int promoterId) {
        orderApi.createOrder(productId, prepayId, user, promoterId);
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Every case breaks to super.handleMessage, and codes not listed here go there untouched.
        switch (msg.what) {
            // order detail by id
            case 48: {
                createOrderView.hideLoading();
                Result result = (Result) msg.obj;
                createOrderView.showOrderDetail((SdOrderDetail) result.getData());
            }
            break;
            // order created
            case 49: {
                createOrderView.hideLoading();
                Result result = (Result) msg.obj;
                // Code 49 carries just the order id, which is why it is cast to String.
                createOrderView.onOrderCreated((String) result.getData());
            }
            break;
            // request failed
            case -30: {
                createOrderView.hideLoading();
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
    }
}
