// Stand-in for the AMap Android map SDK's CameraUpdate: one change of the camera, applied by
// AMap.moveCamera to the camera it keeps.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;

public abstract class CameraUpdate {

    /** The camera after this update, from the current one on a map view of the given size (px). */
    abstract CameraPosition apply(CameraPosition current, int width, int height);
}
