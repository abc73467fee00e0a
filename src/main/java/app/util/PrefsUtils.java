/*
 * Stores and reads single values in one private SharedPreferences file named after the package
 * plus "_prefs". The typed accessor is chosen from the runtime type of the value or the default.
 */
package app.util;

import android.content.Context;
import android.content.SharedPreferences;

public abstract class PrefsUtils {

    /**
     * Types other than String, Integer, Float, Long and Boolean are saved as toString(), so a
     * Double 1.5 reads back only as the String "1.5", and a null object fails at toString. apply
     * updates memory at once and writes to disk in the background.
     */
    public static void putValue(Context context, String key, Object object) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPreferences.edit();
        if (object instanceof String) {
            editor.putString(key, (String) object);
        } else if (object instanceof Integer) {
            editor.putInt(key, (Integer) object);
        } else if (object instanceof Float) {
            editor.putFloat(key, (Float) object);
        } else if (object instanceof Long) {
            editor.putLong(key, (Long) object);
        } else if (object instanceof Boolean) {
            editor.putBoolean(key, (Boolean) object);
        } else {
            editor.putString(key, object.toString());
        }
        editor.apply();
    }

    /**
     * If the stored value's type differs from the default's, the SharedPreferences getter throws
     * ClassCastException; for example, a Long saved under key and read with an Integer default.
     */
    public static Object getValue(Context context, String key, Object defaultValue) {
        SharedPreferences sharedPreferences = context.getSharedPreferences(getPrefsName(context), Context.MODE_PRIVATE);
        //defaultValue不能为空空则返回null,必须传入类型才能返回正确的结果
        if (defaultValue instanceof String) {
            return sharedPreferences.getString(key, (String) defaultValue);
        } else if (defaultValue instanceof Integer) {
            return sharedPreferences.getInt(key, (Integer) defaultValue);
        } else if (defaultValue instanceof Boolean) {
            return sharedPreferences.getBoolean(key, (Boolean) defaultValue);
        } else if (defaultValue instanceof Float) {
            return sharedPreferences.getFloat(key, (Float) defaultValue);
        } else if (defaultValue instanceof Long) {
            return sharedPreferences.getLong(key, (Long) defaultValue);
        } else {
            return null;
        }
    }

    private static String getPrefsName(Context context) {
        return context.getPackageName() + "_prefs";
    }
}
