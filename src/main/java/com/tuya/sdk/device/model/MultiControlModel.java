/*
 * Implements the device multi-control operations by passing each request to one
 * MultiControlBusiness and relaying its asynchronous result to the caller's callback. Calls keyed
 * by a device id first look up that device's home id through the home plugin service obtained from
 * PluginManager. They stop with an error before any request when the module or the home is absent.
 * Calls keyed by a group id go straight to the business layer. Every business listener maps
 * onFailure to callback.onError with the response's code and message, and onSuccess to
 * callback.onSuccess with the parsed result, doing nothing when the callback is null.
 */
package com.tuya.sdk.device.model;

import com.alibaba.fastjson.JSON;
import com.tuya.sdk.core.PluginManager;
import com.tuya.sdk.device.business.MultiControlBusiness;
import com.tuya.smart.android.device.api.ITuyaDeviceMultiControl;
import com.tuya.smart.android.device.bean.DeviceDpInfoBean;
import com.tuya.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.tuya.smart.android.device.bean.MultiControlBean;
import com.tuya.smart.android.device.bean.MultiControlDevInfoBean;
import com.tuya.smart.android.device.bean.MultiControlLinkBean;
import com.tuya.smart.android.network.Business;
import com.tuya.smart.android.network.http.BusinessResponse;
import com.tuya.smart.home.sdk.callback.ITuyaResultCallback;
import com.tuya.smart.interior.api.ITuyaHomePlugin;
import com.tuya.smart.sdk.api.ITuyaDataCallback;

import java.util.ArrayList;

public class MultiControlModel implements ITuyaDeviceMultiControl {
    /**
     * One business object is shared by every method here, and it is the same object onDestroy is
     * forwarded to.
     */
    private MultiControlBusiness multiControlBusiness = new MultiControlBusiness();

    // Returns -1 when the home module is missing, 0 when the device belongs to no home
    private long findHomeId(String devId) {
        ITuyaHomePlugin iTuyaHomePlugin = PluginManager.service(ITuyaHomePlugin.class);
        if (null == iTuyaHomePlugin) {
            return -1L;
        }
        // The lookup goes through the plugin's relation instance and its result is returned
        // unchanged, so each caller has to tell the -1 and 0 cases apart itself.
        return iTuyaHomePlugin.getRelationInstance().getHomeIdByDevId(devId);
    }


    @Override
    public void disableMultiControl(long gid, final ITuyaResultCallback<Boolean> callback) {
        // The result is whatever Boolean the business layer parses, so a false value still arrives
        // through onSuccess rather than onError.
        multiControlBusiness.disableMutilControlSwitch(gid, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if (callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
                }
            }
        });
    }

    @Override
    public void enableMultiControl(long gid, final ITuyaResultCallback<Boolean> callback) {
        // This mirrors disableMultiControl: the same group id keying, the same error mapping, and
        // the Boolean result passed through unchanged.
        multiControlBusiness.enableMutilControlSwitch(gid, new Business.ResultListener<Boolean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if (callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, Boolean aBoolean, String s) {
                if (callback != null) {
                    callback.onSuccess(aBoolean);
                }
            }
        });
    }

    @Override
    public void getDeviceDpInfoList(String deviceId, final ITuyaDataCallback<ArrayList<DeviceDpInfoBean>> callback) {
        // Does the same two-step home lookup as findHomeId, written inline, with the same messages
        // for a missing module and for a device with no home.
        ITuyaHomePlugin iTuyaHomePlugin = PluginManager.service(ITuyaHomePlugin.class);
        if (null == iTuyaHomePlugin) {
            callback.onError("", "home module not exist");
            return;
        }
        long id = iTuyaHomePlugin.getRelationInstance().getHomeIdByDevId(deviceId);
        // A home id of 0 means the relation lookup found no home for this device, so no request is
        // sent and onError fires at once.
        if (id == 0L){
            callback.onError("", "The device not belongs this home or it has been removed");
            return;
        }
        // The request carries both the home id and the device id; for a device in home 12, that is
        // (12, deviceId).
        multiControlBusiness.getDeviceDpInfo(id, deviceId, new Business.ResultListener<ArrayList<DeviceDpInfoBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<DeviceDpInfoBean> deviceDpInfoBeans, String s) {
                if (callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<DeviceDpInfoBean> deviceDpInfoBeans, String s) {
                if (callback != null) {
                    callback.onSuccess(deviceDpInfoBeans);
                }
            }
        });
    }

    @Override
    public void getDeviceDpLinkRelation(String deviceId, final ITuyaDataCallback<DeviceMultiControlRelationBean> callback) {
        // The -1 sentinel is checked before 0, so a missing module reports its own message; any
        // real home id takes neither branch.
        long id = findHomeId(deviceId);
        if (id == -1L) {
            callback.onError("", "home module not exist");
            return;
        }
        if (id == 0L) {
            callback.onError("", "The device not belongs this home or it has been removed");
            return;
        }
        // Fetches the device's binding relations within its home and forwards the parsed relation
        // bean unchanged.
        multiControlBusiness.getSwitchBindevList(id, deviceId, new Business.ResultListener<DeviceMultiControlRelationBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, DeviceMultiControlRelationBean deviceMultiControlRelationBean, String s) {
                if (callback != null) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, DeviceMultiControlRelationBean deviceMultiControlRelationBean, String s) {
                if (callback != null) {
                    callback.onSuccess(deviceMultiControlRelationBean);
                }
            }
        });
    }

    @Override
    public void getMultiControlDeviceList(long gid, final ITuyaDataCallback<ArrayList<MultiControlDevInfoBean>> callback) {
        // Keyed by group id alone, so there is no home lookup and no early error path here.
        multiControlBusiness.getSwitchMultidevList(gid, new Business.ResultListener<ArrayList<MultiControlDevInfoBean>>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, ArrayList<MultiControlDevInfoBean> multiControlDevInfoBeans, String s) {
                if (null != callback) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, ArrayList<MultiControlDevInfoBean> multiControlDevInfoBeans, String s) {
                if (null != callback) {
                    callback.onSuccess(multiControlDevInfoBeans);
                }
            }
        });
    }

    /**
     * Not part of ITuyaDeviceMultiControl. DeviceMultiControlManager.onDestroy calls it to hand
     * teardown to the business object.
     */
    public void onDestroy() {
        multiControlBusiness.onDestroy();
    }


    @Override
    public void queryLinkInfoByDp(String deviceId, String dpId, final ITuyaDataCallback<MultiControlLinkBean> callback) {
        // Uses the same home resolution and check order as getDeviceDpLinkRelation, then sends the
        // dp id along with the home and device ids to ask for that one data point's link info.
        long id = findHomeId(deviceId);
        if (id == -1L) {
            callback.onError("", "home module not exist");
            return;
        }
        if (id == 0L){
            callback.onError("", "The device not belongs this home or it has been removed");
            return;
        }
        multiControlBusiness.getSwitchMultiLinkInfo(id, deviceId, dpId, new Business.ResultListener<MultiControlLinkBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, MultiControlLinkBean multiControlLinkBean, String s) {
                if (null != callback) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, MultiControlLinkBean multiControlLinkBean, String s) {
                if (null != callback) {
                    callback.onSuccess(multiControlLinkBean);
                }
            }
        });
    }

    @Override
    public void saveDeviceMultiControl(long gid, MultiControlBean multiControlBean, final ITuyaResultCallback<MultiControlBean> callback) {
        // The bean is serialized with fastjson's JSON.toJSONString and sent through the same save
        // call as the string overload. Inside the listener the multiControlBean parameter shadows
        // the argument, so onSuccess forwards the bean parsed from the response, not the one
        // passed in.
        multiControlBusiness.saveMutilControlSwitch(gid, JSON.toJSONString(multiControlBean), new Business.ResultListener<MultiControlBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, MultiControlBean multiControlBean, String s) {
                if (null != callback) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, MultiControlBean multiControlBean, String s) {
                if (null != callback) {
                    callback.onSuccess(multiControlBean);
                }
            }
        });
    }

    @Override
    public void saveDeviceMultiControl(long gid, String deviceMultiControlJson, final ITuyaResultCallback<MultiControlBean> callback) {
        // Sends the given JSON as is, with no parsing or checking here; the MultiControlBean
        // handed to onSuccess comes from the response.
        multiControlBusiness.saveMutilControlSwitch(gid, deviceMultiControlJson, new Business.ResultListener<MultiControlBean>() {
            @Override
            public void onFailure(BusinessResponse businessResponse, MultiControlBean multiControlBean, String s) {
                if (null != callback) {
                    callback.onError(businessResponse.getErrorCode(), businessResponse.getErrorMsg());
                }
            }

            @Override
            public void onSuccess(BusinessResponse businessResponse, MultiControlBean multiControlBean, String s) {
                if (null != callback) {
                    callback.onSuccess(multiControlBean);
                }
            }
        });
    }
}
