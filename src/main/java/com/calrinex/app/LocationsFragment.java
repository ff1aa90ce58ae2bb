/*
 * Shows locations from a content provider as colored map markers. On attach it requests the map
 * asynchronously. When the map is ready it turns on the my-location layer if fine location
 * permission is granted, centers the camera on a fixed point, and installs an info-window handler
 * that opens a dialog. It then starts a cursor loader, and each load result clears the map and
 * rebuilds every marker from the cursor's rows.
 */
package com.calrinex.app;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Bundle;

import androidx.core.content.ContextCompat;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.loader.content.Loader;

import com.calrinex.R;
import com.calrinex.content.FacoContract;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

public class LocationsFragment extends SupportMapFragment {
    @Override
    public void onAttach(Activity activity) {
        // The activity is kept in a final local so the anonymous map, dialog and loader callbacks
        // below can use it as their context after onAttach returns.
        final Context context = activity;
        super.onAttach(activity);
        getMapAsync(new OnMapReadyCallback() {
            @Override
            public void onMapReady(final GoogleMap map) {
                // The my-location layer is enabled only when fine location permission is already
                // granted; otherwise the call is skipped and the map works without that layer.
                if (ContextCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION) ==
                    PackageManager.PERMISSION_GRANTED)
                    //noinspection MissingPermission
                    map.setMyLocationEnabled(true);

                // The camera starts on a fixed coordinate at zoom level 12, before any marker
                // exists, and loading markers never moves it.
                map.moveCamera(CameraUpdateFactory.newLatLngZoom(new LatLng(38.266944, -0.698333), 12));
                map.setOnInfoWindowClickListener(new GoogleMap.OnInfoWindowClickListener() {
                    @Override
                    public void onInfoWindowClick(Marker marker) {
                        String title = marker.getTitle();
                        String snippet = marker.getSnippet();
                        // Markers whose row had no name, or a null or empty description, open no
                        // dialog when their info window is tapped.
                        if (title == null || snippet == null || snippet.length() <= 0)
                            return;

                        // The dialog repeats the marker's title and snippet and has a single close
                        // button that only dismisses it.
                        AlertDialog.Builder builder = new AlertDialog.Builder(context);
                        builder.setNegativeButton(R.string.close, new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                        builder.setTitle(title);
                        builder.setMessage(snippet);
                        builder.create().show();
                    }
                });

                // Loader id 0 is passed with no arguments. initLoader reuses a loader that already
                // has this id, so a retained loader hands its last cursor to onLoadFinished
                // instead of starting a new query.
                getLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
                    @Override
                    public Loader<Cursor> onCreateLoader(int id, Bundle args) {
                        // The query has no projection, selection or sort order, so every row
                        // becomes a marker in the order the provider returns it.
                        return new CursorLoader(context, FacoContract.Locations.getUri(context), null, null, null, null);
                    }

                    @Override
                    public void onLoadFinished(Loader<Cursor> loader, Cursor data) {
                        // Move through locations creating markers and setting name and description.
                        // A reload hands over a new cursor, or the same one again, so the markers
                        // are rebuilt from the first row.
                        map.clear();
                        data.moveToPosition(-1);
                        while (data.moveToNext()) {
                            MarkerOptions options = new MarkerOptions();

                            // Columns are looked up by name on every row. A row gives its position
                            // from latitude and longitude, and its title and snippet from name and
                            // description.
                            double latitude = data.getDouble(data.getColumnIndex("latitude"));
                            double longitude = data.getDouble(data.getColumnIndex("longitude"));
                            options.position(new LatLng(latitude, longitude));

                            String title = data.getString(data.getColumnIndex("name"));
                            if (title != null)
                                options.title(title);

                            String snippet = data.getString(data.getColumnIndex("description"));
                            if (snippet != null)
                                options.snippet(snippet);

                            // The type text picks the marker hue by exact, case-sensitive match.
                            // For example, "parking" gives yellow, and "restaurant" and "bar" both
                            // give orange. Any other text, or a null type, gives green.
                            String type = data.getString(data.getColumnIndex("type"));

                            if (type != null) {
                                if (type.equals("restaurant"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                                else if (type.equals("parking"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_YELLOW));
                                else if (type.equals("museum"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_MAGENTA));
                                else if (type.equals("info"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_CYAN));
                                else if (type.equals("hotel"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_VIOLET));
                                else if (type.equals("hospital"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ROSE));
                                else if (type.equals("calrinex"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_RED));
                                else if (type.equals("bar"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_ORANGE));
                                else if (type.equals("airport"))
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE));
                                else
                                    options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));
                            } else
                                options.icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_GREEN));

                            // The map keeps each added marker until the next map.clear() at the
                            // start of a later load.
                            map.addMarker(options);
                        }
                    }

                    // A reset leaves the current markers on the map; they are replaced only when a
                    // later load finishes.
                    @Override
                    public void onLoaderReset(Loader<Cursor> loader) {
                    }
                });
            }
        });
    }
}
