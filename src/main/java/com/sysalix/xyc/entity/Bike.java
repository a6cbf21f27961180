/*
 * Holds one bike's ID and map position; only those two fields have accessors, while charge,
 * distance, plate, travel times and the reservation flag are declared without any.
 */
package com.sysalix.xyc.entity;

public class Bike {
    //b_ID: 编号,point:地理坐标点 electric:剩余多少电,distence:目前距离多
    //少 ,walktime:步行多久,plate：车牌,isappointment是否被预约了
    private String b_ID;
    private Point point;

    private String electric;
    private String distance;
    private String plate;
    private String driveTime;
    private String walkTime;
    private boolean isAppointment;

    public String getB_ID() {
        return b_ID;
    }

    public void setB_ID(String b_ID) {
        this.b_ID = b_ID;
    }

    public Point getPoint() {
        return point;
    }

    public void setPoint(Point point) {
        this.point = point;
    }
}
