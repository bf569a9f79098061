// Plain stand-in for Google Maps (drawn by Google Play services, which no machine here has): it
// draws nothing and keeps its markers and camera target.
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnMyLocationButtonClickListener {
        boolean onMyLocationButtonClick();
    }

    private final List<MarkerOptions> marcadores = new ArrayList<>();
    private LatLng camera;
    private float zoom;

    /** No location layer is drawn, so there is no button to press either. */
    public void setMyLocationEnabled(boolean enabled) {
    }

    public void setOnMyLocationButtonClickListener(OnMyLocationButtonClickListener listener) {
    }

    public void clear() {
        marcadores.clear();
    }

    public void addMarker(MarkerOptions options) {
        marcadores.add(options);
    }

    public void animateCamera(CameraUpdate update) {
        moveCamera(update);
    }

    public void moveCamera(CameraUpdate update) {
        camera = update.alvo;
        zoom = update.zoom;
    }

    public List<MarkerOptions> getMarcadores() {
        return marcadores;
    }

    public LatLng getCamera() {
        return camera;
    }
}
