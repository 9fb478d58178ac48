/*
 * Each request builds its parameters with RequestBuilder, registers a Call in the shared CALLS
 * list, calls onStart and sends through HttpTask on an AsyncTask background thread. Back on the
 * main thread, the result is delivered only if the Call is still in CALLS. A network error gives
 * onFailure, a body is parsed by Gson into cls for onSuccess or gives onFailure on bad JSON, and
 * onFinish always follows. cancelRequests removes matching Calls and calls onCancel and then
 * onFinish itself, so a late reply is dropped. CALLS is unsynchronized and must only be touched
 * from the main thread.
 */
package com.caldetec.android.sportshappy.utils;

import android.content.Context;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import common.HttpTask;

/**
 * 发送请求并把应答解析成 Bean；按 tag 可以取消。
 */
public class HttpRequest {

    /**
     * Only this value selects POST; any other int sends with post set to false.
     */
    public static final int METHOD_POST = 1;

    private static final Gson GSON = new Gson();
    private static final List<Call<?>> CALLS = new ArrayList<Call<?>>();

    public static <T> void request(Context context, int method, String url, String tag, final Class<? extends T> cls,
                                   String[] keys, String[] values, RequestCallback<T> callback) {
        final java.util.Map<String, String> request = RequestBuilder.build(context, url, keys, values);
        final boolean post = method == METHOD_POST;
        final Call<T> call = new Call<T>(tag, callback);
        CALLS.add(call);
        // Runs synchronously on the calling thread, before the task starts.
        callback.onStart();
        new AsyncTask<Void, Void, String>() {
            private String error;

            @Override
            protected String doInBackground(Void... voids) {
                try {
                    return HttpTask.send(request, post);
                } catch (IOException e) {
                    // Only IOException is caught. The error set here is read in onPostExecute,
                    // which AsyncTask runs after doInBackground.
                    error = "网络连接失败";
                    return null;
                }
            }

            @Override
            protected void onPostExecute(String result) {
                // remove returns false when cancelRequests already took this call, so a cancelled
                // request never gets a second onFinish.
                if (!CALLS.remove(call)) {
                    return; // 已取消
                }
                if (result == null) {
                    call.callback.onFailure(error);
                } else {
                    try {
                        // Gson returns null for an empty body, which then reaches onSuccess as
                        // null.
                        call.callback.onSuccess(GSON.fromJson(result, cls));
                    } catch (JsonParseException e) {
                        call.callback.onFailure("数据解析失败");
                    }
                }
                // Runs after success and failure alike, so onFinish is the one place to end
                // progress display.
                call.callback.onFinish();
            }
        }.execute();
    }

    /**
     * 取消用这个 tag 发出、还没有结果的请求。
     */
    public static void cancelRequests(Context context, String tag) {
        Iterator<Call<?>> iterator = CALLS.iterator();
        List<Call<?>> cancelled = new ArrayList<Call<?>>();
        while (iterator.hasNext()) {
            Call<?> call = iterator.next();
            if (tag == null ? call.tag == null : tag.equals(call.tag)) {
                iterator.remove();
                cancelled.add(call);
            }
        }
        // Callbacks run after the loop, so a callback that starts a new request cannot disturb the
        // iteration over CALLS.
        for (Call<?> call : cancelled) {
            call.callback.onCancel();
            call.callback.onFinish();
        }
    }

    /**
     * Pairs the cancel tag with its callback. It has no equals override, so CALLS matches calls by
     * identity.
     */
    private static class Call<T> {
        final String tag;
        final RequestCallback<T> callback;

        Call(String tag, RequestCallback<T> callback) {
            this.tag = tag;
            this.callback = callback;
        }
    }

    /**
     * Only onSuccess is required. The order is onStart, then exactly one of onSuccess, onFailure
     * or onCancel, then onFinish.
     */
    public abstract static class RequestCallback<T> {
        public void onStart() {
        }

        public abstract void onSuccess(T result);

        public void onFailure(String error) {
        }

        public void onCancel() {
        }

        public void onFinish() {
        }
    }
}
