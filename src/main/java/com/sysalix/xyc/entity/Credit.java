/*
 * Plain data holder for one credit entry tied to a user uid, with its name, score, type and time
 * added, all kept as strings with matching getters and setters.
 */
package com.sysalix.xyc.entity;

public class Credit {
    private String id;
    private String uid;
    private String creditname;
    /**
     * The score is a string, so any arithmetic or comparison on it needs parsing first.
     */
    private String creditscore;
    private String type;
    /**
     * The time added is kept as plain text; no date format is set or checked here.
     */
    private String addtime;
    public String getId() {
        return id;
    }

    public void setId(String id) {
        this.id = id;
    }

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getCreditname() {
        return creditname;
    }

    public void setCreditname(String creditname) {
        this.creditname = creditname;
    }

    public String getCreditscore() {
        return creditscore;
    }

    public void setCreditscore(String creditscore) {
        this.creditscore = creditscore;
    }

    public String getType() {
        return type;
    }

    public void setType(String type) {
        this.type = type;
    }

    public String getAddtime() {
        return addtime;
    }

    public void setAddtime(String addtime) {
        this.addtime = addtime;
    }

}
