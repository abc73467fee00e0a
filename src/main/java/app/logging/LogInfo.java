/*
 * Builds JSON log messages that share app and device details. init fills the static fields from
 * the Context; buildBase copies them, along with device data and a UTC timestamp, into a new
 * JSONObject. buildMessage then adds the level and the caller's data, and returns the JSON as a
 * string. The fields start as empty strings, so messages built before init carry empty values.
 */
package app.logging;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Represents a log message with built JsonObject
 */
public abstract class LogInfo {

    /**
     * Shared by every message built afterwards; only init changes these.
     */
    private static String bundleId = "";
    private static String appVersion = "";
    private static String userUuid = "";
    private static String env = "";
    private static String appType ="";

    public static JSONObject buildBase() {
        JSONObject base = new JSONObject();
        try {
            base.put("platform", "android");
            base.put("bundle_id", bundleId);
            base.put("app_version", appVersion);
            base.put("user_uuid", userUuid);
            base.put("env", env);
            base.put("app_type", appType);
            base.put("local_time", currentTime());
            base.put("device_version", Build.VERSION.RELEASE);
            base.put("device_name", Build.MANUFACTURER + ' ' + Build.MODEL);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return base;
    }


    public static String currentTime() {
        String localTime = "";
        try {
            // A new formatter on each call, since SimpleDateFormat is not thread-safe; the literal
            // Z fits the UTC zone set next.
            final SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
            sdf.setTimeZone(TimeZone.getTimeZone("UTC"));
            localTime = sdf.format(new Date());
        } catch (Exception e) {
            // On any failure the empty string is returned.
            e.printStackTrace();
        }
        return localTime;
    }

    public static String buildMessage(LogLevel level, JSONObject data) {
        LogLevel logLevel = level != null ? level : LogLevel.INFO;
        String levelName = logLevel.getName();
        JSONObject message = buildBase();
        try {
            message.put("level", levelName);
            // data nests as an object under app_data; a null data leaves the key out, because
            // JSONObject.put removes the mapping for null.
            message.put("app_data", data);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return message.toString();
    }

    public static String readVersionName(Context context) {
        String versionName = "";
        PackageManager packageManager = context.getPackageManager();
        try {
            PackageInfo packageInfo = packageManager.getPackageInfo(context.getPackageName(), 0);
            versionName = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            // When the package lookup fails, the version stays an empty string.
            e.printStackTrace();
        }
        return versionName;
    }

    /**
     * Configure the logging library
     *
     * @param context Android application context
     * @param userUuid User identifier
     * @param appType Application type
     * @param isDebug Using debug or release
     */
    public static void init(Context context, String userUuid, String appType, boolean isDebug) {
        LogInfo.bundleId = context.getPackageName();
        LogInfo.appVersion = readVersionName(context);
        // A null or empty uuid is stored as the text null, so user_uuid is never blank.
        LogInfo.userUuid = TextUtils.isEmpty(userUuid) ? "null" : userUuid;
        LogInfo.appType = appType;
        LogInfo.env = isDebug ? "debug" : "release";
    }

}
