// Stand-in for Google Play services maps (com.google.android.gms.maps), which is not served: there
// is nothing to load, so it always succeeds (0).
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

    public static int initialize(Context context) {
        return 0;
    }
}
