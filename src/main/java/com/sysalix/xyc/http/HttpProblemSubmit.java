/*
 * Posts a ProblemSub as a form to XycCommques/sub, sending its id, devicenum, uid, content, hitch
 * and imgurl, then queues the request through OkHttpUtil. The values are copied from the
 * ProblemSub when the constructor builds the body.
 */
package com.sysalix.xyc.http;

import com.sysalix.xyc.entity.ProblemSub;

import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.Request;

public class HttpProblemSubmit {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycCommques/sub?";
    private ProblemSub sub;

    public HttpProblemSubmit(ProblemSub sub) {
        this.sub = sub;
        // Must follow the assignment, since getParams reads all six fields from sub.
        builderRequest();
    }


    private void builderRequest() {
        request = new Request.Builder()
                .url(url)
                .post(getParams())
                .build();
    }


    public void request(Callback callback) {
        OkHttpUtil.enqueue(request, callback);
    }


    private FormBody getParams() {
        FormBody.Builder builder = new FormBody.Builder();

        builder.add("id", sub.getId())
                .add("devicenum", sub.getDevicenum())
                .add("uid", sub.getUid())
                .add("content", sub.getContent())
                .add("hitch", sub.getHitch())
                .add("imgurl", sub.getImgurl());
        return builder.build();
    }


}
