package app.net;

import java.lang.reflect.ParameterizedType;
import java.lang.reflect.Type;

import okhttp3.Call;
import okhttp3.Request;

/**
 * Result of an HttpClient request. type is the T the subclass names: String gets the raw body,
 * any other type is parsed from the JSON body with GsonUtil.
 */
public abstract class ResultCallback<T> {
    public Type type;

    public ResultCallback() {
        type = ((ParameterizedType) getClass().getGenericSuperclass()).getActualTypeArguments()[0];
    }

    public void onStart(Request request) {
    }

    public abstract void onSuccess(T result);

    public abstract void onError(Call call, Exception e);

    public void onFinish() {
    }
}
