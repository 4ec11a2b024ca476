/*
 * Exposes the multi-control API as a lazily created, process-wide singleton that forwards every
 * call, with its arguments unchanged, to one MultiControlModel. It adds no checks or state of its
 * own, so home lookups, error messages and callback null handling all come from the model.
 * onDestroy tears down that shared model's business object, but the singleton and its model stay
 * in place for later calls.
 */
package com.tuya.sdk.device.presenter;

import com.tuya.sdk.device.model.MultiControlModel;
import com.tuya.smart.android.device.api.ITuyaDeviceMultiControl;
import com.tuya.smart.android.device.bean.DeviceDpInfoBean;
import com.tuya.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.tuya.smart.android.device.bean.MultiControlBean;
import com.tuya.smart.android.device.bean.MultiControlDevInfoBean;
import com.tuya.smart.android.device.bean.MultiControlLinkBean;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.ArrayList;

public class DeviceMultiControlManager implements ITuyaDeviceMultiControl {

    /**
     * volatile lets the double-checked creation in getInstance hand other threads a fully built
     * object.
     */
    private static volatile DeviceMultiControlManager instance = null;

    /**
     * Created once together with the singleton, so all callers share one model and, through it,
     * one business object.
     */
    private MultiControlModel multiControlModel = new MultiControlModel();

    /**
     * Private, so getInstance is the only way to get an instance.
     */
    private DeviceMultiControlManager() {
    }

    public static DeviceMultiControlManager getInstance() {
        // The outer check skips locking once the instance exists. The inner check, under the lock,
        // stops two threads that both saw null from each building an instance.
        if (instance == null) {
            synchronized (DeviceMultiControlManager.class) {
                if (instance == null) {
                    instance = new DeviceMultiControlManager();
                }
            }
        }
        return instance;
    }

    @Override
    public void disableMultiControl(long gid, ITuyaResultCallback<Boolean> callback) {
        multiControlModel.disableMultiControl(gid, callback);
    }

    @Override
    public void enableMultiControl(long gid, ITuyaResultCallback<Boolean> callback) {
        multiControlModel.enableMultiControl(gid, callback);
    }

    @Override
    public void getDeviceDpInfoList(String devId, ITuyaDataCallback<ArrayList<DeviceDpInfoBean>> callback) {
        multiControlModel.getDeviceDpInfoList(devId, callback);
    }

    @Override
    public void getDeviceDpLinkRelation(String devId, ITuyaDataCallback<DeviceMultiControlRelationBean> callback) {
        multiControlModel.getDeviceDpLinkRelation(devId, callback);
    }


    @Override
    public void getMultiControlDeviceList(long gid, ITuyaDataCallback<ArrayList<MultiControlDevInfoBean>> callback) {
        multiControlModel.getMultiControlDeviceList(gid, callback);
    }

    /**
     * instance is not reset here, so getInstance keeps returning this manager after teardown.
     */
    public void onDestroy() {
        multiControlModel.onDestroy();
    }

    @Override
    public void queryLinkInfoByDp(String devId, String dpId, ITuyaDataCallback<MultiControlLinkBean> callback) {
        multiControlModel.queryLinkInfoByDp(devId, dpId, callback);
    }

    @Override
    public void saveDeviceMultiControl(long gid, MultiControlBean multiControlBean, ITuyaResultCallback<MultiControlBean> callback) {
        multiControlModel.saveDeviceMultiControl(gid, multiControlBean, callback);
    }

    @Override
    public void saveDeviceMultiControl(long gid, String deviceMultiControlJson, ITuyaResultCallback<MultiControlBean> callback) {
        multiControlModel.saveDeviceMultiControl(gid, deviceMultiControlJson, callback);
    }
}
