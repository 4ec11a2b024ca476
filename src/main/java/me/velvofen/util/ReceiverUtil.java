/*
 * Asks the order API for the receiver list and passes the first non-null receiver with status 1 to
 * the callback, logging each receiver it checks.
 */
package me.velvofen.util;

import android.util.Log;

import com.solsator.sdk.BaseApi;
import com.solsator.sdk.api.OrderApi;
import com.solsator.sdk.http.BusinessResponse;
import com.solsator.sdk.model.Receiver;

import java.util.ArrayList;

public class ReceiverUtil {

    /**
     * The callback runs at most once. It never runs when the list is null or empty, when no
     * receiver has status 1, or when the request fails. Example: entries with statuses 0, a null
     * entry, 1, 1 call back with the third entry only.
     */
    public static void findInUseReceiver(final ReceiverCallback callback) {
        OrderApi orderApi = new OrderApi();

        orderApi.getReceivers(new BaseApi.BusinessCallback<ArrayList<Receiver>>() {
            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<Receiver> receiverArrayList, String errorMessage) {
                if (receiverArrayList == null || receiverArrayList.size() <= 0) {
                    return;
                }

                for (Receiver receiver : receiverArrayList) {
                    if (receiver == null) continue;

                    Log.d("ReceiverUtil", receiver.toString());
                    if (receiver.getStatus() == 1) {
                        callback.onReceiverInUse(receiver);
                        Log.d("ReceiverUtil", "The receiver in use is: " + receiver.toString());
                        break;
                    }
                }
            }

            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<Receiver> receiverArrayList, String errorMessage) {
                // Ignore.
            }
        });
    }

    public interface ReceiverCallback {
        void onReceiverInUse(Receiver receiver);
    }
}
