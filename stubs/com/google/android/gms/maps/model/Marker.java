/*
 * Stand-in for the Google Maps API: a marker that GoogleMap.addMarker made. See README.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final String title;
    private final String snippet;
    /**
     * The icon's hue; a marker without an icon is red, as on a device.
     */
    public final float hue;

    public Marker(MarkerOptions options) {
        title = options.title;
        snippet = options.snippet;
        hue = options.icon != null ? options.icon.hue : BitmapDescriptorFactory.HUE_RED;
    }

    public String getTitle() {
        return title;
    }

    public String getSnippet() {
        return snippet;
    }
}
