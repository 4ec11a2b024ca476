/*
 * Fetches the geofence list from the server and reports fence events back to it, exposed as a
 * lazily created singleton. Each call builds its own GeoBusiness, so requests share no state, and
 * results arrive asynchronously through Business.ResultListener. batchRegisterGeoFenceFromRemote
 * passes its results to an OnTuyaGeoFencesListener, while report only logs its outcome.
 */
package com.tuya.sdk.geofence;

import android.text.TextUtils;

import com.tuya.sdk.geofence.busniess.GeoBusiness;
import com.tuya.smart.android.common.utils.L;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.sdk.api.ITuyaGeoFence;
import com.tuya.smart.sdk.api.OnTuyaGeoFencesListener;
import com.tuya.smart.sdk.bean.TuyaGeoFence;

import java.util.ArrayList;

public class GeoFence implements ITuyaGeoFence {
    public static final String TAG = GeoFence.class.getSimpleName();
    /**
     * volatile supports the double-checked creation in getInstance, so other threads see a fully
     * built object.
     */
    private static volatile GeoFence mGeoFence;
    private GeoFence() {

    }

    /**
     * Returns the interface type, so callers see only the ITuyaGeoFence methods.
     */
    public static ITuyaGeoFence getInstance() {
        if (mGeoFence == null){
            synchronized (GeoFence.class){
                if (mGeoFence == null){
                    mGeoFence = new GeoFence();
                }
            }
        }
        return mGeoFence;
    }

    @Override
    public void batchRegisterGeoFenceFromRemote(final OnTuyaGeoFencesListener listener) {
        // A new business object is made per call, and nothing here keeps or destroys it
        // afterwards.
        final GeoBusiness geoBusiness = new GeoBusiness();
        geoBusiness.geoFenceList(new Business.ResultListener<ArrayList<TuyaGeoFence>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<TuyaGeoFence> list, String s) {
                // The failure is logged with code and message, but the listener receives only the
                // message, with no error code.
                L.d(TAG,businessResponse.getErrorCode()+" "+businessResponse.getErrorMsg());
                if(listener != null){
                    listener.onError(businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<TuyaGeoFence> list, String s) {
                // Logs the raw result string from the response before the list is checked.
                L.d(TAG,businessResponse.getResult());
                // A null or empty list on success reaches the listener through onSuccess
                // as an empty list, so the caller always gets an answer.
                if(list != null && list.size() > 0){
                    if(listener != null){
                        listener.onSuccess(list);
                    }
                } else if(listener != null){
                    listener.onSuccess(new ArrayList<TuyaGeoFence>());
                }
            }
        });
    }

    @Override
    public void report(final String fenceId, final String action) {
        final GeoBusiness geoBusiness = new GeoBusiness();
        // TextUtils.isEmpty is true for both null and empty, so such a fence id sends nothing and
        // gives the caller no sign; action is passed on unchecked.
        if(!TextUtils.isEmpty(fenceId)){
            // No result reaches the caller: both outcomes are only logged with the fence id and
            // action.
            geoBusiness.reportGeoFence(fenceId, action, new Business.ResultListener<Boolean>() {
                @Override
                public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                    L.d(TAG,fenceId + " " + action +" report onFailure");
                }

                @Override
                public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                    L.d(TAG,fenceId + " " + action +" report onSuccess");
                }
            });
        }

    }
}
