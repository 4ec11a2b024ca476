package me.velvofen.album;

import com.solsator.sdk.ApiRequest;
import com.solsator.sdk.BaseApi;
import com.solsator.sdk.model.ExportBean;

public class ExportQueryRequest extends BaseApi {
    /**
     * Sends "velvofen.service.query" v1.0 with Az required and returns the reply parsed as
     * ExportBean.
     */
    public void query(final BusinessCallback<ExportBean> businessCallback) {
        ApiRequest request = new ApiRequest("velvofen.service.query", "1.0");
        request.setNeedAz(true);
        asyncRequest(request, ExportBean.class, businessCallback);
    }
}
