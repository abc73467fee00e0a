/*
 * Collects its settings on one helper object. start either answers at once or hands the helper to
 * a headless RequestFragment. The fragment calls deliver with only the permissions that were
 * missing, while the granted callback receives the full requested list. runtime and request return
 * the same builder and only keep the chain's shape.
 */
package permission;

import android.app.Activity;
import android.app.Fragment;
import android.content.pm.PackageManager;
import android.os.Bundle;

import androidx.core.content.ContextCompat;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Runtime permission request as a builder:
 * with(activity).runtime().permission(...).onGranted(...).onDenied(...).start().
 * When every permission is already granted, onGranted runs at once with them all. Otherwise the
 * system asks the user, through a fragment added to the activity without a view, and then
 * onGranted gets the list granted (when all were) or onDenied the list refused.
 */
public class PermissionHelper {

    public interface Action<T> {
        void onAction(T data);
    }

    private final Activity activity;
    /**
     * Empty by default, so start without permission() reports success at once with an empty list.
     */
    private String[] permissions = new String[0];
    private Action<List<String>> granted;
    private Action<List<String>> denied;

    private PermissionHelper(Activity activity) {
        this.activity = activity;
    }

    public static PermissionHelper with(Activity activity) {
        return new PermissionHelper(activity);
    }

    public PermissionHelper runtime() {
        return this;
    }

    public PermissionHelper request() {
        return this;
    }

    public PermissionHelper permission(String... permissions) {
        this.permissions = permissions;
        return this;
    }

    public PermissionHelper onGranted(Action<List<String>> granted) {
        this.granted = granted;
        return this;
    }

    public PermissionHelper onDenied(Action<List<String>> denied) {
        this.denied = denied;
        return this;
    }

    public void start() {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            // A fresh list on each call, so the callback may change it without touching the
            // builder's array.
            if (granted != null) granted.onAction(new ArrayList<>(Arrays.asList(permissions)));
            return;
        }
        RequestFragment fragment = new RequestFragment();
        fragment.helper = this;
        // Only the ungranted permissions are asked for. For example, asking for camera and storage
        // with storage already granted sends just camera, and deliver then judges only that one.
        fragment.missing = missing.toArray(new String[0]);
        // commitAllowingStateLoss lets start run even after the activity has saved its state; the
        // fragment's onCreate then issues the request.
        activity.getFragmentManager().beginTransaction().add(fragment, "permission_request").commitAllowingStateLoss();
    }

    /**
     * An empty answer means the request was cancelled: all asked are refused.
     */
    private void deliver(String[] asked, int[] results) {
        List<String> refused = new ArrayList<>();
        // Without this branch, an empty result array would leave refused empty and be reported as
        // granted.
        if (results.length == 0) {
            refused.addAll(Arrays.asList(asked));
        }
        for (int i = 0; i < results.length; i++) {
            if (results[i] != PackageManager.PERMISSION_GRANTED) {
                refused.add(asked[i]);
            }
        }
        if (refused.isEmpty()) {
            // Granted reports every requested permission, including those already held before
            // asking.
            if (granted != null) granted.onAction(new ArrayList<>(Arrays.asList(permissions)));
        } else if (denied != null) {
            denied.onAction(refused);
        }
    }

    /**
     * Asks once when added, hands the answer back and removes itself.
     */
    public static class RequestFragment extends Fragment {
        /**
         * Set directly by start before the fragment is added; an instance recreated by the system
         * has neither field set.
         */
        private PermissionHelper helper;
        private String[] missing;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (helper == null) {
                // Recreated by the system after the activity was: the builder is gone.
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
                return;
            }
            // Request code 1 is not checked when the result comes back.
            requestPermissions(missing, 1);
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment is removed before the answer is passed on; its missing array is still
            // read by deliver.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            helper.deliver(missing, grantResults);
        }
    }
}
