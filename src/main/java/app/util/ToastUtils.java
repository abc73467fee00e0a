/*
 * Shows toasts either with a caller's context or with a stored static context. showStaticToast
 * uses the context stored by setAppContext, so it depends on that call having been made first. The
 * static field holds whatever context is passed to it.
 */
package app.util;

import android.content.Context;
import android.widget.Toast;

public abstract class ToastUtils {
    private static Context appContext;

    public static void setAppContext(Context context) {
        appContext = context;
    }

    public static void showShortToast(Context context, String msg){
        showToast(context, msg, Toast.LENGTH_SHORT);
    }

    public static void showToast(Context context, String msg, int duration){
        Toast toast = Toast.makeText(context, msg, duration);
        toast.getView();
        toast.show();
    }

    public static void showStaticToast(String msg, int duration){
        Toast toast = Toast.makeText(appContext, msg, duration);
        toast.getView();
        toast.show();
    }
}
