// Stand-in for the AMap Android map SDK's BitmapDescriptorFactory: an image from a resource id.
package com.amap.api.maps.model;

public class BitmapDescriptorFactory {

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor(resourceId);
    }
}
