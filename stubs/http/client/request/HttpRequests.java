// Stands in for RxHttp (called as http.client.request.HttpRequests): a GET with query parameters
// or a form POST sent with OkHttp, its body parsed with Gson into an RxJava 2 Observable.
package http.client.request;

import http.client.util.JsonUtil;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;
import tai.mengzhu.circle.entity.ApiConfig;

import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;

public class HttpRequests {
    private static final OkHttpClient CLIENT = new OkHttpClient();

    private final boolean form;
    private final String url;
    private final Map<String, String> params = new LinkedHashMap<>();

    private HttpRequests(boolean form, String url) {
        this.form = form;
        this.url = url;
    }

    /** A GET; params go in the query string. */
    public static HttpRequests get(String url) {
        return new HttpRequests(false, url);
    }

    /** A POST; params go in a form body. */
    public static HttpRequests postForm(String url) {
        return new HttpRequests(true, url);
    }

    /** A null value is sent as an empty one. */
    public HttpRequests add(String key, Object value) {
        params.put(key, value == null ? "" : String.valueOf(value));
        return this;
    }

    /** Sends the request on the io scheduler and emits the parsed body on the main thread. */
    public <T> Observable<T> asClass(Class<T> type) {
        return Observable.<T>create(emitter -> {
            Call call = CLIENT.newCall(request());
            emitter.setCancellable(call::cancel);
            try (Response response = call.execute()) {
                ResponseBody body = response.body();
                if (!response.isSuccessful() || body == null) {
                    throw new IOException("HTTP " + response.code() + " for " + response.request().url());
                }
                T result = JsonUtil.fromJson(body.string(), type);
                if (result == null) {
                    throw new IOException("empty body for " + response.request().url());
                }
                emitter.onNext(result);
                emitter.onComplete();
            } catch (Exception e) {
                emitter.tryOnError(e);
            }
        }).subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread());
    }

    private Request request() {
        HttpUrl.Builder target = HttpUrl.get(resolve(url)).newBuilder();
        if (!form) {
            for (Map.Entry<String, String> param : params.entrySet()) {
                target.addQueryParameter(param.getKey(), param.getValue());
            }
            return new Request.Builder().url(target.build()).get().build();
        }
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, String> param : params.entrySet()) {
            body.add(param.getKey(), param.getValue());
        }
        return new Request.Builder().url(target.build()).post(body.build()).build();
    }

    /** A relative url is taken from ApiConfig.baseUrl; each goes through ApiConfig.host. */
    private static String resolve(String url) {
        if (url.startsWith("http")) {
            return ApiConfig.host(url);
        }
        String base = ApiConfig.host(ApiConfig.baseUrl);
        if (base.endsWith("/") && url.startsWith("/")) {
            return base + url.substring(1);
        }
        return base.endsWith("/") || url.startsWith("/") ? base + url : base + "/" + url;
    }
}
