package com.yanzhenjie.permission.a;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

class k implements m {
    private Context a;

    k(Context context) {
        this.a = context;
    }

    // Usable when a GPS or passive provider is enabled, or the device has no GPS at all.
    @Override
    public boolean a() {
        List<String> providers = ((LocationManager) this.a.getSystemService("location")).getProviders(true);
        if (providers.contains("gps") || providers.contains("passive")) {
            return true;
        }
        // A device that has GPS hardware but no enabled GPS or passive provider reports false.
        if (this.a.getPackageManager().hasSystemFeature("android.hardware.location.gps")) {
            return false;
        }
        return true;
    }
}
