/*
 * All requests share one OkHttpClient, so its connection pool and threads are reused. Callbacks
 * passed to enqueue run on OkHttp's worker threads, not the UI thread.
 */
package com.sysalix.xyc.http;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

/**
 * 所有Http*请求共用的OkHttpClient
 */
public class OkHttpUtil {
    private static final OkHttpClient client = new OkHttpClient();

    static OkHttpClient getClient() {
        return client;
    }

    public static void enqueue(Request request, Callback callback) {
        client.newCall(request).enqueue(callback);
    }
}
