/*
 * Sends form-encoded POST requests asynchronously through one shared OkHttp client and delivers
 * each outcome on the Android main thread. postForm builds the request, enqueue hands it to
 * OkHttp, and OkHttp's callback (run off the main thread) routes results through notifySuccess or
 * notifyFailure. Those two post to a main-looper Handler. A callback thus gets onStart on the
 * caller's thread, then onSuccess or onError on the main thread, each followed by onFinish. The
 * client and handler are built once in the private constructor and reached through getInstance.
 */
package app.net;

import android.os.Handler;
import android.os.Looper;

import com.google.gson.JsonParseException;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.util.Iterator;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.log.Logger;
import app.utils.GsonUtil;
import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

public class HttpClient {
    private OkHttpClient client;
    private Handler handler;
    public static final MediaType MEDIA_TYPE = MediaType.parse("text/x-markdown; charset=utf-8");
    /**
     * Stands in for a null callback, so the request path can call it without null checks.
     */
    private final ResultCallback<String> emptyCallback = new ResultCallback<String>() {
        @Override
        public void onSuccess(String result) {
        }
        @Override
        public void onError(Call call, Exception ex) {
        }
    };

    private Request buildPostRequest(String url, Map<String, String> params, Object tag) {
        Logger.debug("buildPostFormRequest:"+params.toString() );
        return new Request.Builder()
                .url(url)
                .post(buildFormBody(params))
                .build();
    }
//添加数据包
    private RequestBody buildFormBody(Map<String, String> params) {
        // Adds each map entry as a form field; OkHttp's FormBody URL-encodes names and values
        // itself, so callers pass raw text.
        FormBody.Builder builder = new FormBody.Builder();
        if(params!=null){
            for (Iterator<?> it = params.keySet().iterator(); it.hasNext(); ) {
                String name = it.next().toString();
                builder.add(name,params.get(name));
                Logger.debug("post_Params===" + name + "====" + params.get(name));

            }
        }
        return builder.build();
    }

    private void enqueue(final ResultCallback callback, Request request) {
        //callback的初始化
        final ResultCallback target = callback != null ? callback : emptyCallback;
        // Falling back to emptyCallback lets postForm take a null callback. onStart runs
        // synchronously on the calling thread, before the call is queued.
        target.onStart(request);
        //发送网络请求
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(final Call call, final IOException e) {
                //okhttp回调在子线程，这里切换回主线程
                notifyFailure(call, e, target);
            }
            @Override
            public void onResponse(final Call call, Response response) throws IOException {
                try {
                    String message = response.message();
                    // The body is read before the status check, so non-200 replies also consume
                    // it. A failure while reading lands in the IOException catch below.
                    final String out = response.body().string();
                    if (response.code() == HttpURLConnection.HTTP_OK) {
                        // A callback typed for String gets the raw body. Any other type is parsed
                        // from JSON by GsonUtil, and a JsonParseException is reported through
                        // onError instead.
                        if(target.type == String.class) notifySuccess(out,target);
                        else {
                            final Object obj = GsonUtil.fromJson(out, target.type);
                            notifySuccess(obj, target);
                        }
                    } else {
                        // A non-200 status becomes an error whose message joins the code and
                        // reason phrase, for example 404:Not Found.
                        Exception e = new Exception(response.code() + ":" + message);
                        notifyFailure(call, e, target);

                    }
                } catch (final IOException e) {
                    notifyFailure(call, e, target);
                } catch (final JsonParseException e){
                    notifyFailure(call,e,target);
                }
            }
        });
    }

    /**
     * Posting to the main-looper handler lets the callback touch UI, and onFinish always follows
     * onError.
     */
    private void notifyFailure(final Call call, final Exception e, final ResultCallback callback){
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onError(call,e);
                callback.onFinish();
            }
        });
    }

    /**
     * Same main-thread hop as notifyFailure; onFinish runs right after onSuccess.
     */
    private void notifySuccess(final Object obj, final ResultCallback callback){
        handler.post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(obj);
                callback.onFinish();
            }
        });
    }

    /**
     * Connecting gives up after 6 s, a stalled read after 20 s and a write after 60 s. The Handler
     * is bound to the main looper whichever thread first calls getInstance.
     */
    private HttpClient() {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.readTimeout(20, TimeUnit.SECONDS);
        builder.connectTimeout(6, TimeUnit.SECONDS);
        builder.writeTimeout(60, TimeUnit.SECONDS);
        client = builder.build();
        handler = new Handler(Looper.getMainLooper());
    }
    private static HttpClient instance;

    /**
     * Double-checked locking creates the single instance lazily on first use.
     */
    public static HttpClient getInstance() {
        if (instance == null) {
            synchronized (HttpClient.class) {
                if (instance == null) {
                    instance = new HttpClient();
                }
            }
        }
        return instance;
    }
    /**
     * Returns at once; the result arrives later through callback.
     */
    public void postForm(String url, Map<String,String> params, ResultCallback callback, Object tag) {
        Request request = buildPostRequest(url, params, tag);
        enqueue(callback, request);
    }


}
