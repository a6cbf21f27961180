/*
 * Draws one walking route from a route-search result onto an AMap map and can take it off again.
 * The constructor only stores the map, the path and the two endpoints converted to map
 * coordinates. Nothing appears until addToMap adds the line and the start and end markers and
 * keeps handles to them, which removeFromMap then uses. zoomToSpan moves the camera whether or not
 * the route is shown.
 */
package com.sysalix.xyc.overlay;

import android.content.Context;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.model.BitmapDescriptorFactory;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.MarkerOptions;
import com.amap.api.maps.model.Polyline;
import com.amap.api.maps.model.PolylineOptions;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.route.WalkPath;
import com.sysalix.xyc.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 步行路线图层：把一条步行路线画成折线，起点、终点各加一个标记
 */
public class WalkRouteOverlay {
    private static final int ROUTE_PADDING = 100;// 缩放到路线时四周留出的像素
    private final AMap map;
    private final WalkPath path;
    private final LatLng start;
    private final LatLng target;
    private Polyline polyline;
    private Marker startMarker;
    private Marker endMarker;

    public WalkRouteOverlay(Context context, AMap map, WalkPath path, LatLonPoint start, LatLonPoint target) {
        this.map = map;
        this.path = path;
        this.start = toLatLng(start);
        this.target = toLatLng(target);
    }

    public void addToMap() {
        // 路线的点已从起点排到终点
        List<LatLng> points = new ArrayList<>();
        for (LatLonPoint point : path.getPolyline()) {
            points.add(toLatLng(point));
        }
        // The markers go at the given start and target, not at the polyline's first and last
        // points, so they may sit slightly off the drawn line's ends.
        polyline = map.addPolyline(new PolylineOptions().addAll(points).width(18));
        startMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.track_start)).position(start));
        endMarker = map.addMarker(new MarkerOptions().icon(BitmapDescriptorFactory.fromResource(R.mipmap.track_end)).position(target));
    }

    // 只移除本图层加上的折线和标记
    public void removeFromMap() {
        if (polyline != null) {
            polyline.remove();
            // Each field is nulled after removal, so calling removeFromMap twice does nothing the
            // second time.
            polyline = null;
        }
        if (startMarker != null) {
            startMarker.remove();
            startMarker = null;
        }
        if (endMarker != null) {
            endMarker.remove();
            endMarker = null;
        }
    }

    // 视野缩放到起点和终点都能看到
    public void zoomToSpan() {
        // The box uses the two endpoints only. For start (30.1, 120.3) and target (30.0, 120.5),
        // it runs from southwest (30.0, 120.3) to northeast (30.1, 120.5), and route points
        // outside that box are ignored.
        LatLng southwest = new LatLng(Math.min(start.latitude, target.latitude), Math.min(start.longitude, target.longitude));
        LatLng northeast = new LatLng(Math.max(start.latitude, target.latitude), Math.max(start.longitude, target.longitude));
        map.moveCamera(CameraUpdateFactory.newLatLngBounds(new LatLngBounds(southwest, northeast), ROUTE_PADDING));
    }

    private static LatLng toLatLng(LatLonPoint point) {
        return new LatLng(point.getLatitude(), point.getLongitude());
    }
}
