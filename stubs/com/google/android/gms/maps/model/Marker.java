// Stand-in for Google Play services maps (com.google.android.gms.maps), which is not served: a
// marker placed on the map.
package com.google.android.gms.maps.model;

public final class Marker {
    private final MarkerOptions options;

    public Marker(MarkerOptions options) {
        this.options = options;
    }

    public String getTitle() {
        return options.title;
    }
}
