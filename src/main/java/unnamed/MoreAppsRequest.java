/*
 * Requests the more-apps JSON with Retrofit and Gson and hands the parsed MoreAppsResponse to the
 * caller's callback.
 */
package unnamed;

import android.app.Activity;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;
import retrofit2.http.GET;

/** Fetches the more-apps list, the JSON file content/apps.json on the content server. */
public class MoreAppsRequest {

    interface Service {
        @GET("content/apps.json")
        Call<MoreAppsResponse> getApps();
    }

    /** Returns at once; the callback gets the reply or the failure on the main thread. */
    public void fetch(Activity activity, Callback<MoreAppsResponse> callback) {
        // Builds a new Retrofit each call. Retrofit requires SERVER_URL to end with "/", and
        // "content/apps.json" is resolved against it. On Android the callback runs on the main
        // thread.
        new Retrofit.Builder().baseUrl(Constants.SERVER_URL).addConverterFactory(GsonConverterFactory.create())
                .build().create(Service.class).getApps().enqueue(callback);
    }
}
