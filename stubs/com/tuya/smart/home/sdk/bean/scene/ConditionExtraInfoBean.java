// Stand-in for the Tuya SDK's scene condition extra info, which is not served: only the members this
// tree calls, with setters for fastjson.
package com.tuya.smart.home.sdk.bean.scene;

import java.util.Map;

public class ConditionExtraInfoBean {

    private Map<String, Double> center;
    private float radius;

    public Map<String, Double> getCenter() {
        return center;
    }

    public void setCenter(Map<String, Double> center) {
        this.center = center;
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
    }
}
