/*
 * Id and name of one school. ShoolAdapter shows the name, and Serializable lets the chosen school
 * be passed between screens in an Intent.
 */
package com.sysalix.xyc.entity;

import java.io.Serializable;

/**
 * 院校 (XycAcademy/getAcademy 的列表元素); 作为 SCHOOL extra 传递
 */
public class School implements Serializable {
    private String id;//院校id
    private String academyname;//院校名称

    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getAcademyname() {
        return academyname;
    }

    public void setAcademyname(String academyname) {
        this.academyname = academyname;
    }
}
