/*
 * Uploads an image with HTTP PUT to uploadImage, either from a Bitmap encoded to PNG in memory or
 * from a file path sent as image/jpeg. Unlike the sibling classes, the Request is built inside
 * each request call. As a result, the request field is overwritten on every upload, and the
 * constructor builds nothing.
 */
package com.sysalix.xyc.http;

import android.graphics.Bitmap;

import java.io.ByteArrayOutputStream;
import java.io.File;

import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;

public class HttpImageUpload {
    private Request request;
    private String url = HttpUtil.NEW_TEST_URL + "/XycUser/uploadImage?";

    public HttpImageUpload() {
        builderRequest();
    }

    // 请求在 request(...) 中按图片构建
    private void builderRequest() {
    }

    /**
     * Builds and queues a new PUT for this bitmap, replacing any earlier request held in the
     * field.
     */
    public void request(Bitmap btmp, Callback callback) {
        request = new Request.Builder()
                .url(url)
                .put(getImageBodyByBitmap(btmp))
                .build();
        OkHttpUtil.enqueue(request, callback);
    }

    public void request(String path, Callback callback) {
        request = new Request.Builder()
                .url(url)
                .put(getImageBodyByPath(path))
                .build();
        OkHttpUtil.enqueue(request, callback);
    }

    private RequestBody getImageBodyByPath(String path) {
        MediaType mediaType = MediaType
                .parse("image/jpeg; charset=utf-8");
        // OkHttp reads the file while writing the body. The media type is image/jpeg whatever the
        // file's actual format.
        RequestBody body = RequestBody.create(mediaType, new File(path));
        return body;
    }

    private RequestBody getImageBodyByBitmap(Bitmap bitmap) {
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        // PNG is lossless, so Android ignores the quality value 100. The whole encoded image is
        // held in bos before the body is created.
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, bos);
        MediaType mediaType = MediaType
                .parse("image/png; charset=utf-8");
        RequestBody body = RequestBody.create(mediaType, bos.toByteArray());
        return body;
    }


}
