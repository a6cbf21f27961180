// Stand-in for the AMap search SDK's DriveRouteResult: only named by the route-search listener; no drive
// route is ever searched here.
package com.amap.api.services.route;

public class DriveRouteResult {
}
