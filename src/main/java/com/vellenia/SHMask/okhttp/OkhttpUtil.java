/*
 * Sends every request through one shared OkHttpClient. Each public method builds its URL through
 * url, which can redirect to the server named in the shmask.server property, then adds the given
 * headers and enqueues the call. The GET, form and JSON methods hand the result to a CallBackUtil,
 * which parses it and reports on the main thread. putJson and putImg take a raw OkHttp Callback
 * and set only a Cookie header.
 */
package com.vellenia.SHMask.okhttp;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import java.io.File;
import java.io.IOException;
import java.util.Collections;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The app's requests. When the system property "shmask.server" names a server (for example
 * http://127.0.0.1:8080), every request goes there with its own path and query.
 */
public class OkhttpUtil {
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");
    /**
     * One client serves all calls, so they share its connection pool and dispatcher.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Keeps the path and query and swaps in the server's scheme, host and port. For example, with
     * shmask.server pointing at a local server on port 8080, a request to any host keeps its path
     * and query but is sent to port 8080 on that server. A malformed url or server makes
     * HttpUrl.get throw.
     */
    static HttpUrl url(String url) {
        HttpUrl httpUrl = HttpUrl.get(url);
        String server = System.getProperty("shmask.server");
        // An unset or empty property leaves the url unchanged.
        if (server == null || server.isEmpty()) {
            return httpUrl;
        }
        HttpUrl to = HttpUrl.get(server);
        return httpUrl.newBuilder().scheme(to.scheme()).host(to.host()).port(to.port()).build();
    }

    private static Request.Builder request(String url, Map<String, String> headers) {
        Request.Builder builder = new Request.Builder().url(url(url));
        if (headers != null) {
            for (Map.Entry<String, String> header : headers.entrySet()) {
                // header replaces any earlier value for the same name, so only one value per
                // header name is sent.
                builder.header(header.getKey(), header.getValue());
            }
        }
        return builder;
    }

    /**
     * Both OkHttp callbacks arrive on its worker thread; CallBackUtil moves the results to the
     * main thread.
     */
    private static void send(Request request, final CallBackUtil callBack) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                callBack.onError(call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                callBack.onSuccess(call, response);
            }
        });
    }

    public static void okHttpGet(String url, Map<String, String> params, Map<String, String> headers, CallBackUtil callBack) {
        // The url is redirected here and again in request; the second pass changes nothing because
        // the server is the same.
        HttpUrl.Builder builder = url(url).newBuilder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // addQueryParameter encodes each key and value and appends them after any query
                // already in url.
                builder.addQueryParameter(param.getKey(), param.getValue());
            }
        }
        send(request(builder.build().toString(), headers).get().build(), callBack);
    }

    public static void okHttpPost(String url, Map<String, String> params, CallBackUtil callBack) {
        // The same form post with no extra headers.
        okHttpPost(url, params, null, callBack);
    }

    /** A form post. */
    public static void okHttpPost(String url, Map<String, String> params, Map<String, String> headers, CallBackUtil callBack) {
        FormBody.Builder form = new FormBody.Builder();
        if (params != null) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                // FormBody encodes the pairs as application/x-www-form-urlencoded; null params
                // send an empty form.
                form.add(param.getKey(), param.getValue());
            }
        }
        send(request(url, headers).post(form.build()).build(), callBack);
    }

    public static void okHttpPostJson(String url, String json, Map<String, String> headers, CallBackUtil callBack) {
        send(request(url, headers).post(RequestBody.create(JSON, json)).build(), callBack);
    }

    /** The callback runs on OkHttp's thread. */
    public static void putJson(String url, String json, String cookie, Callback callback) {
        client.newCall(request(url, Collections.singletonMap("Cookie", cookie))
                .put(RequestBody.create(JSON, json)).build()).enqueue(callback);
    }

    /** Puts the image file as the body; the callback runs on OkHttp's thread. */
    public static void putImg(String url, String path, String cookie, Callback callback) {
        client.newCall(request(url, Collections.singletonMap("Cookie", cookie))
                .put(RequestBody.create(MediaType.parse("image/jpeg"), new File(path))).build()).enqueue(callback);
    }

    public static boolean isNetworkConnected(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // No active network counts as not connected.
        NetworkInfo info = manager.getActiveNetworkInfo();
        return info != null && info.isConnected();
    }
}
