package com.vellenia.SHMask.okhttp;

import android.os.Handler;
import android.os.Looper;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Response;

/**
 * The answer to one request. The response is read on OkHttp's thread and both callbacks then run
 * on the main thread, where the callers touch their views.
 */
public abstract class CallBackUtil<T> {
    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    public abstract void onFailure(Call call, Exception e);

    public abstract void onResponse(T response);

    abstract T onParseResponse(Response response) throws IOException;

    void onError(final Call call, final Exception e) {
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                onFailure(call, e);
            }
        });
    }

    void onSuccess(Call call, Response response) {
        try {
            final T t = onParseResponse(response);
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    onResponse(t);
                }
            });
        } catch (IOException e) {
            onError(call, e);
        }
    }

    /** Hands on the whole response; the caller reads its body. */
    public static abstract class CallBackDefault extends CallBackUtil<Response> {
        @Override
        Response onParseResponse(Response response) {
            return response;
        }
    }

    /** Hands on the body as text. */
    public static abstract class CallBackString extends CallBackUtil<String> {
        @Override
        String onParseResponse(Response response) throws IOException {
            return response.body().string();
        }
    }
}
