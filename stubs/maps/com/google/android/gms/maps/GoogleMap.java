// Stand-in for Google Maps: no map is drawn; the view lists one line a marker (title and snippet),
// and tapping a marker's line calls the info-window listener with that marker.
package com.google.android.gms.maps;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    private final LinearLayout view;
    private final List<Marker> markers = new ArrayList<Marker>();
    private OnInfoWindowClickListener infoWindowClickListener;
    private LatLng cameraTarget;
    private float cameraZoom;
    private boolean myLocationEnabled;

    GoogleMap(LinearLayout view) {
        this.view = view;
    }

    public void moveCamera(CameraUpdate update) {
        cameraTarget = update.target;
        cameraZoom = update.zoom;
    }

    /**
     * Google Maps' GoogleMap has no such method; this hands out the stub's own list of added
     * markers.
     */
    public List<Marker> getMarkers() {
        return markers;
    }

    public final Marker addMarker(MarkerOptions options) {
        final Marker marker = new Marker("m" + markers.size(), options);
        markers.add(marker);
        TextView line = new TextView(view.getContext());
        line.setText(options.getTitle() == null ? "" : options.getTitle() + " " + options.getSnippet());
        line.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (infoWindowClickListener != null) {
                    infoWindowClickListener.onInfoWindowClick(marker);
                }
            }
        });
        view.addView(line);
        return marker;
    }

    /**
     * Only stores the flag; Google Maps throws SecurityException without location permission.
     */
    public final void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public final void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        infoWindowClickListener = listener;
    }
}
