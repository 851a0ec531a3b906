/*
 * Thin static wrappers around one shared AsyncHttpClient, so every post and get goes through the
 * same client and its settings.
 */
package unnamed;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

/** Asynchronous form posts to the content server; the handler is called on the caller's thread. */
public class HttpHelper {
    private static final AsyncHttpClient client = new AsyncHttpClient();

    public static void post(String url, RequestParams params, AsyncHttpResponseHandler handler) {
        client.post(url, params, handler);
    }

    public static void get(String url, AsyncHttpResponseHandler handler) {
        client.get(url, handler);
    }
}
