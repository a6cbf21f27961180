/*
 * Describes one parking area by its id, name, park_gid and an array of coordinate strings, with
 * plain getters and setters.
 */
package com.sysalix.xyc.entity;

public class Lcation {
    private String id;
    private String park_name;
    private String park_gid;
    /**
     * The getter and setter hand over the same array reference, so edits made by a caller change
     * this object too.
     */
    private String[][] park_lnglat;

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getPark_name() {
        return park_name;
    }

    public void setPark_name(String park_name) {
        this.park_name = park_name;
    }

    public String getPark_gid() {
        return park_gid;
    }

    public void setPark_gid(String park_gid) {
        this.park_gid = park_gid;
    }

    public String[][] getPark_lnglat() {
        return park_lnglat;
    }

    public void setPark_lnglat(String[][] park_lnglat) {
        this.park_lnglat = park_lnglat;
    }
}
