/*
 * Stand-in for the Google Maps API: a marker icon, here only the hue of a default marker. See
 * README.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    final float hue;

    BitmapDescriptor(float hue) {
        this.hue = hue;
    }
}
