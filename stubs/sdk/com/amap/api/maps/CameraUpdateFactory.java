// Stand-in for the AMap Android map SDK's CameraUpdateFactory: the camera changes the app asks
// for (a whole position, a zoom level, or bounds to fit).
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdateFactory {
    private static final float MIN_ZOOM = 3f;
    private static final float MAX_ZOOM = 20f;
    private static final int TILE_SIZE = 256;

    public static CameraUpdate newCameraPosition(final CameraPosition position) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return position;
            }
        };
    }

    public static CameraUpdate zoomTo(final float zoom) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
            }
        };
    }

    /**
     * Centres the bounds and picks the largest zoom at which they fit the map view less the
     * padding (Web Mercator, 256 px tiles). On a view not laid out yet the zoom stays as it is.
     */
    public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
        return new CameraUpdate() {
            @Override
            CameraPosition apply(CameraPosition current, int width, int height) {
                double south = Math.min(bounds.southwest.latitude, bounds.northeast.latitude);
                double north = Math.max(bounds.southwest.latitude, bounds.northeast.latitude);
                double west = Math.min(bounds.southwest.longitude, bounds.northeast.longitude);
                double east = Math.max(bounds.southwest.longitude, bounds.northeast.longitude);
                LatLng centre = new LatLng((south + north) / 2, (west + east) / 2);
                float zoom = current.zoom;
                int w = width - 2 * padding;
                int h = height - 2 * padding;
                if (w > 0 && h > 0) {
                    // Share of the world's width and height (0..1) the bounds take.
                    double dx = (east - west) / 360;
                    double dy = (mercatorY(north) - mercatorY(south)) / (2 * Math.PI);
                    double zx = Math.log(w / (TILE_SIZE * Math.max(dx, 1e-9))) / Math.log(2);
                    double zy = Math.log(h / (TILE_SIZE * Math.max(dy, 1e-9))) / Math.log(2);
                    zoom = (float) Math.max(MIN_ZOOM, Math.min(MAX_ZOOM, Math.min(zx, zy)));
                }
                return new CameraPosition(centre, zoom, current.tilt, current.bearing);
            }
        };
    }

    private static double mercatorY(double latitude) {
        double sin = Math.sin(Math.toRadians(latitude));
        return 0.5 * Math.log((1 + sin) / (1 - sin));
    }
}
