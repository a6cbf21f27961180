// Stand-in for the AMap Android map SDK's BitmapDescriptor: names the image of a marker or line
// by its resource id (nothing is drawn here).
package com.amap.api.maps.model;

public class BitmapDescriptor {
    private final int resourceId;

    BitmapDescriptor(int resourceId) {
        this.resourceId = resourceId;
    }

    public int getResourceId() {
        return resourceId;
    }
}
