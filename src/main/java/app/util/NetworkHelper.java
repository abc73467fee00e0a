/*
 * Holds the shared OkHttpClient and builds requests for the app's picture data. initClient must
 * run before fetchWithEtag, since that method calls the static client directly; buildApiUrl and
 * isNetworkAvailable do not use it.
 */
package app.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.text.TextUtils;

import com.bralazo.color.AppDataManager;
import com.bralazo.color.FunColorApp;

import java.util.concurrent.TimeUnit;

import okhttp3.Callback;
import okhttp3.OkHttpClient;
import okhttp3.Request;

public abstract class NetworkHelper {

    private static OkHttpClient client;
    public static String picZipUrl = "https://storage.example/production/color/all/pic.zip";

    /**
     * Sends the ETag stored in preferences under the url itself as If-None-Match, or "" when none
     * is stored. The call is enqueued, so callback runs on an OkHttp worker thread, where a 304
     * reply means the stored copy is still current.
     */
    public static void fetchWithEtag(String url, Callback callback) {
        String etag = (String) PrefsUtils.getValue(
                AppDataManager.getInstance().getContext(),
                url,
                ""
        );
        LogUtils.logInfo("luck", "etg : " + etag);
        Request request = new Request.Builder()
                .url(url)
                .header("If-None-Match", etag)
                .build();
        client.newCall(request)
                .enqueue(callback);
    }

    /**
     * The prefix is used as is, so it must end with "/". For api "list" the result is prefix +
     * "list". An empty or null prefix falls back to the "color.server" system property, else the
     * built-in address.
     */
    public static String buildApiUrl(String api) {
        String prefix = AppDataManager.getInstance().getPicturePrefix();
        if (TextUtils.isEmpty(prefix)) prefix = System.getProperty("color.server", "http://api.example/color/");

        return prefix + api;
    }

    /**
     * Builds the client once, and later calls keep the first one. Only the 10-second connect
     * timeout differs from OkHttp's defaults.
     */
    public static void initClient(FunColorApp app) {
        if (client == null) {
            OkHttpClient.Builder builder = new OkHttpClient.Builder();
            // 超时
            builder.connectTimeout(10, TimeUnit.SECONDS);
            client = builder.build();
        }
    }

    /**
     * Returns false for a null context, a missing ConnectivityManager or no active network;
     * otherwise returns the active network's isAvailable.
     */
    public static boolean isNetworkAvailable(Context context) {
        if (context != null) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            if (networkInfo != null) {
                return networkInfo.isAvailable();
            }
        }

        return false;
    }

}
