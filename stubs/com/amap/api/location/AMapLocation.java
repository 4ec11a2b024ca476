// Stand-in for AMap's old location API (com.amap.api.location), which is not served: a location fix
// with the province, city and district it lies in, when those are known.
package com.amap.api.location;

import android.location.Location;

public class AMapLocation extends Location {
    private String province;
    private String city;
    private String district;

    public AMapLocation(Location location) {
        super(location);
    }

    public String getProvince() {
        return province;
    }

    public String getCity() {
        return city;
    }

    public String getDistrict() {
        return district;
    }

    void setAddress(String province, String city, String district) {
        this.province = province;
        this.city = city;
        this.district = district;
    }
}
