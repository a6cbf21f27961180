// Stand-in for the AMap search SDK's BusRouteResult: only named by the route-search listener; no bus
// route is ever searched here.
package com.amap.api.services.route;

public class BusRouteResult {
}
