// Stand-in for the AMap Android map SDK's Polygon: a polygon kept on an AMap.
package com.amap.api.maps.model;

import java.util.List;

public class Polygon {
    private final PolygonOptions options;
    private final List<Polygon> owner;

    /** owner is the map's list of polygons, which remove() takes this polygon out of. */
    public Polygon(PolygonOptions options, List<Polygon> owner) {
        this.options = options;
        this.owner = owner;
    }

    public List<LatLng> getPoints() {
        return options.getPoints();
    }

    public PolygonOptions getOptions() {
        return options;
    }

    public void remove() {
        owner.remove(this);
    }
}
