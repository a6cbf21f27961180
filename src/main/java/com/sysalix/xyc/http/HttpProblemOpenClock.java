/*
 * Prepares a GET to XycCommques/page that selects an entry by catid and id, built in the
 * constructor and queued through OkHttpUtil.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.Request;

public class HttpProblemOpenClock {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycCommques/page?";
    private String catid, id;

    public HttpProblemOpenClock(String catid, String id) {
        this.catid = catid;
        this.id = id;
        builderRequest();
    }


    private void builderRequest() {
        request = new Request.Builder()
                .url(getParams())
                .build();
    }

    public void Request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }

    private String getParams() {
        StringBuilder sb = new StringBuilder(url);
        // catid comes first and is joined to id with "&"; for example, catid "2" and id "5" give
        // "page?catid=2&id=5".
        sb.append("catid=").append(catid)
                .append("&id=").append(id);

        return sb.toString();
    }
}
