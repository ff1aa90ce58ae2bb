/*
 * Stand-in for the Google Maps API (play-services-maps renders nothing without the Play services
 * device app). See README and SupportMapFragment.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {
    void onMapReady(GoogleMap map);
}
