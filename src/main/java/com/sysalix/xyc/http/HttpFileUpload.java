/*
 * Uploads one image file with a blocking PUT through the shared OkHttp client. It returns the
 * address the server places in data when status is true.
 */
package com.sysalix.xyc.http;

import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.File;
import java.io.IOException;

import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * 同步上传图片，须在子线程调用
 */
public class HttpFileUpload {

    /**
     * 返回上传后图片的地址，失败返回null
     */
    public static String uploadFile(File file, Context context) {
        Request request = new Request.Builder()
                .url(HttpUtil.NEW_TEST_URL + "/XycUser/uploadImage?")
                .put(RequestBody.create(MediaType.parse("image/jpeg"), file))
                .build();
        // try-with-resources closes the response even on the early return. A network error, a body
        // that is not JSON, or a false status each end in null.
        try (Response response = OkHttpUtil.getClient().newCall(request).execute()) {
            JSONObject object = new JSONObject(response.body().string());
            if (object.getBoolean("status")) {
                return object.getString("data");
            }
        } catch (IOException | JSONException e) {
            e.printStackTrace();
        }
        return null;
    }
}
