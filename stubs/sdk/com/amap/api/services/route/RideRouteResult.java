// Stand-in for the AMap search SDK's RideRouteResult: only named by the route-search listener; no ride
// route is ever searched here.
package com.amap.api.services.route;

public class RideRouteResult {
}
