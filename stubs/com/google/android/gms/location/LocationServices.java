// Stand-in for Google Play services' location entry point, which is not served: only the members
// this tree calls.
package com.google.android.gms.location;

import android.content.Context;

public class LocationServices {

    public static GeofencingClient getGeofencingClient(Context context) {
        return new GeofencingClient();
    }
}
