// Stand-in for the Tuya SDK's multi-control API, which is not served: only the members this tree
// calls.
package com.tuya.smart.android.device.api;

import com.tuya.smart.android.device.bean.DeviceDpInfoBean;
import com.tuya.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.tuya.smart.android.device.bean.MultiControlBean;
import com.tuya.smart.android.device.bean.MultiControlDevInfoBean;
import com.tuya.smart.android.device.bean.MultiControlLinkBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.ArrayList;

public interface ITuyaDeviceMultiControl {

    void disableMultiControl(long gid, ITuyaResultCallback<Boolean> callback);

    void enableMultiControl(long gid, ITuyaResultCallback<Boolean> callback);

    void getDeviceDpInfoList(String devId, ITuyaDataCallback<ArrayList<DeviceDpInfoBean>> callback);

    void getDeviceDpLinkRelation(String devId, ITuyaDataCallback<DeviceMultiControlRelationBean> callback);

    void getMultiControlDeviceList(long gid, ITuyaDataCallback<ArrayList<MultiControlDevInfoBean>> callback);

    void queryLinkInfoByDp(String devId, String dpId, ITuyaDataCallback<MultiControlLinkBean> callback);

    void saveDeviceMultiControl(long gid, MultiControlBean multiControlBean, ITuyaResultCallback<MultiControlBean> callback);

    void saveDeviceMultiControl(long gid, String deviceMultiControlJson, ITuyaResultCallback<MultiControlBean> callback);
}
