package com.yanzhenjie.permission.checker;

import android.content.Context;
import android.location.LocationManager;

import java.util.List;

class LocationTest implements PermissionTest {
    private Context context;

    LocationTest(Context context) {
        this.context = context;
    }

    // Usable when a GPS or passive provider is enabled, or the device has no GPS at all.
    @Override
    public boolean test() {
        List<String> providers = ((LocationManager) this.context.getSystemService("location")).getProviders(true);
        if (providers.contains("gps") || providers.contains("passive")) {
            return true;
        }
        // A device that has GPS hardware but no enabled GPS or passive provider reports false.
        if (this.context.getPackageManager().hasSystemFeature("android.hardware.location.gps")) {
            return false;
        }
        return true;
    }
}
