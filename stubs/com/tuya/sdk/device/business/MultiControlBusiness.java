// Stand-in for the Tuya SDK's multi-control cloud requests, which are not served: only the members
// this tree calls. Each builds its request and hands it to Business, which cannot reach the cloud.
package com.tuya.sdk.device.business;

import com.tuya.smart.android.base.ApiParams;
import com.tuya.smart.android.device.bean.DeviceDpInfoBean;
import com.tuya.smart.android.device.bean.DeviceMultiControlRelationBean;
import com.tuya.smart.android.device.bean.MultiControlBean;
import com.tuya.smart.android.device.bean.MultiControlDevInfoBean;
import com.tuya.smart.android.device.bean.MultiControlLinkBean;
import com.tuya.smart.android.network.Business;

import java.util.ArrayList;

/**
 * Unlike the SDK, where a cloud request answers later from the network, here Business calls the
 * listener's onFailure inside the call itself, so it runs before a method such as
 * enableMutilControlSwitch returns.
 */
public class MultiControlBusiness extends Business {

    private static ApiParams params(String apiName) {
        ApiParams apiParams = new ApiParams(apiName, "1.0");
        apiParams.setSessionRequire(true);
        return apiParams;
    }

    public void disableMutilControlSwitch(long gid, ResultListener<Boolean> listener) {
        ApiParams apiParams = params("multicontrol.disable");
        apiParams.putPostData("groupId", gid);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void enableMutilControlSwitch(long gid, ResultListener<Boolean> listener) {
        ApiParams apiParams = params("multicontrol.enable");
        apiParams.putPostData("groupId", gid);
        asyncRequest(apiParams, Boolean.class, listener);
    }

    public void getDeviceDpInfo(long homeId, String devId, ResultListener<ArrayList<DeviceDpInfoBean>> listener) {
        ApiParams apiParams = params("multicontrol.device.dp.list");
        apiParams.putPostData("homeId", homeId);
        apiParams.putPostData("devId", devId);
        asyncArrayList(apiParams, DeviceDpInfoBean.class, listener);
    }

    public void getSwitchBindevList(long homeId, String devId, ResultListener<DeviceMultiControlRelationBean> listener) {
        ApiParams apiParams = params("multicontrol.device.relation");
        apiParams.putPostData("homeId", homeId);
        apiParams.putPostData("devId", devId);
        asyncRequest(apiParams, DeviceMultiControlRelationBean.class, listener);
    }

    public void getSwitchMultidevList(long gid, ResultListener<ArrayList<MultiControlDevInfoBean>> listener) {
        ApiParams apiParams = params("multicontrol.group.devices");
        apiParams.putPostData("groupId", gid);
        asyncArrayList(apiParams, MultiControlDevInfoBean.class, listener);
    }

    public void getSwitchMultiLinkInfo(long homeId, String devId, String dpId, ResultListener<MultiControlLinkBean> listener) {
        ApiParams apiParams = params("multicontrol.dp.link");
        apiParams.putPostData("homeId", homeId);
        apiParams.putPostData("devId", devId);
        apiParams.putPostData("dpId", dpId);
        asyncRequest(apiParams, MultiControlLinkBean.class, listener);
    }

    public void saveMutilControlSwitch(long gid, String multiControlJson, ResultListener<MultiControlBean> listener) {
        ApiParams apiParams = params("multicontrol.save");
        apiParams.putPostData("groupId", gid);
        apiParams.putPostData("groupDetail", multiControlJson);
        asyncRequest(apiParams, MultiControlBean.class, listener);
    }
}
