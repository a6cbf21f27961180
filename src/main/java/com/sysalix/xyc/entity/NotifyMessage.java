/*
 * Serializable holder for one notification's title, description, link url, thumbnail and id, read
 * and written directly through public fields.
 */
package com.sysalix.xyc.entity;

import java.io.Serializable;

public class NotifyMessage implements Serializable {
    //"title": "有新的游戏上线啦！" ,
    //"description": "新游戏上线啦" ,
    //"url": "http://www.baidu.com" ,
    public String title;
    public String description;
    public String url;
    public String thumb;
    public String id;
}
