// Stand-in for the AMap Android map SDK's PolylineOptions: the points, width and look of a line
// to add.
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Collects a line's points, appended by each addAll, plus width, texture and gradient flag;
 * nothing draws them.
 */
public class PolylineOptions {
    private final List<LatLng> points = new ArrayList<>();
    private float width;
    private BitmapDescriptor customTexture;
    private boolean gradient;

    public PolylineOptions addAll(Iterable<LatLng> latLngs) {
        for (LatLng latLng : latLngs) {
            points.add(latLng);
        }
        return this;
    }

    public PolylineOptions width(float width) {
        this.width = width;
        return this;
    }

    public PolylineOptions setCustomTexture(BitmapDescriptor texture) {
        customTexture = texture;
        return this;
    }

    public PolylineOptions useGradient(boolean use) {
        gradient = use;
        return this;
    }

    public List<LatLng> getPoints() {
        return points;
    }

    public float getWidth() {
        return width;
    }

    public BitmapDescriptor getCustomTexture() {
        return customTexture;
    }

    public boolean isUseGradient() {
        return gradient;
    }
}
