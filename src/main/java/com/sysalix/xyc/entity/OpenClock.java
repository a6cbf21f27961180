/*
 * Data-only pair of title and content strings for one help entry, read by ProblemAdapter to fill
 * each row.
 */
package com.sysalix.xyc.entity;

/**
 * 问题条目 (XycCommques/page 的 content 元素)
 */
public class OpenClock {
    private String title;//标题
    private String content;//内容

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }
}
