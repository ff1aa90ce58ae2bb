/*
 * Stand-in for the Google Maps API's map fragment (the Play services device app that renders maps
 * is not on this machine). It draws no map: its view is a list with the camera on top and then
 * one row a marker, its title in the marker's hue; a tap on a row is a tap on that marker's info
 * window. See README.
 */
package com.google.android.gms.maps;

import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.android.gms.maps.model.Marker;

import java.util.Locale;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap(new Runnable() {
        @Override
        public void run() {
            updateView();
        }
    });
    private TextView cameraView;
    private ArrayAdapter<Marker> markersAdapter;

    /**
     * The map is handed over on the main thread, after the current work there, as on a device.
     */
    public void getMapAsync(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        ListView listView = new ListView(inflater.getContext());
        cameraView = new TextView(inflater.getContext());
        listView.addHeaderView(cameraView, null, false);
        markersAdapter = new ArrayAdapter<Marker>(inflater.getContext(), android.R.layout.simple_list_item_1, map.markers) {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                TextView view = (TextView) super.getView(position, convertView, parent);
                Marker marker = getItem(position);
                view.setText(marker.getTitle());
                view.setTextColor(Color.HSVToColor(new float[]{marker.hue, 1f, 0.8f}));
                return view;
            }
        };
        listView.setAdapter(markersAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                if (map.onInfoWindowClickListener != null) {
                    map.onInfoWindowClickListener.onInfoWindowClick((Marker) parent.getItemAtPosition(position));
                }
            }
        });
        updateView();
        return listView;
    }

    private void updateView() {
        if (cameraView == null) {
            return;
        }
        if (map.camera != null) {
            cameraView.setText(String.format(Locale.US, "%f, %f, zoom %.0f", map.camera.target.latitude,
                    map.camera.target.longitude, map.camera.zoom));
        }
        markersAdapter.notifyDataSetChanged();
    }
}
