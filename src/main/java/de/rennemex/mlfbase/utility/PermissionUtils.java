/*
 * Checks a runtime permission and reports the outcome to a listener. A permission that is already
 * held answers synchronously. Otherwise a fragment without a view is added to the calling
 * activity. The fragment sends the system request when it is created, removes itself, and passes
 * the answer on.
 */
package de.rennemex.mlfbase.utility;

import android.Manifest;
import android.app.Activity;
import android.app.Fragment;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Process;

import com.gun0912.tedpermission.PermissionListener;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * Runtime permission checks. A permission already held is granted at once; otherwise the system
 * is asked (through a headless fragment of the calling activity) and its answer is reported.
 */
public class PermissionUtils {

    /**
     * The fragment tag. Each pending request adds its own fragment under this same tag.
     */
    private static final String TAG = "PermissionUtils";

    public static void checkCameraPermission(Context context, PermissionListener listener) {
        checkPermission(context, Manifest.permission.CAMERA, listener);
    }

    public static void checkFeinLocationPermission(Context context, PermissionListener listener) {
        checkPermission(context, Manifest.permission.ACCESS_FINE_LOCATION, listener);
    }

    public static void checkWriteExternalStoragePermission(Context context, PermissionListener listener) {
        checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE, listener);
    }

    private static void checkPermission(Context context, String permission, PermissionListener listener) {
        // Checks the permission for this process's pid and uid, which is what decides whether the
        // app may use it now.
        if (context.checkPermission(permission, Process.myPid(), Process.myUid()) == PackageManager.PERMISSION_GRANTED) {
            listener.onPermissionGranted();
        } else {
            // The context must be an Activity, or the cast below throws ClassCastException. The
            // fields are set directly rather than through arguments, so a copy the system
            // recreates has null values.
            PermissionRequestFragment fragment = new PermissionRequestFragment();
            fragment.permission = permission;
            fragment.listener = listener;
            ((Activity) context).getFragmentManager().beginTransaction().add(fragment, TAG).commitAllowingStateLoss();
        }
    }

    /**
     * Asks for one permission when added and removes itself after the answer. A copy that the
     * system recreates has lost its listener and only removes itself.
     */
    public static class PermissionRequestFragment extends Fragment {

        /**
         * One fixed request code. The result callback does not compare it, because each fragment
         * sends just one request.
         */
        private static final int REQUEST_CODE = 4711;
        String permission;
        PermissionListener listener;

        @Override
        public void onCreate(Bundle savedInstanceState) {
            super.onCreate(savedInstanceState);
            if (listener == null) {
                getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            } else {
                // Sends the request only once the fragment is created, so the activity's fragment
                // manager delivers the result back to this fragment.
                requestPermissions(new String[]{permission}, REQUEST_CODE);
            }
        }

        @Override
        public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
            // The fragment removes itself before calling the listener, so it does not stay
            // attached whether the permission is granted or not.
            getFragmentManager().beginTransaction().remove(this).commitAllowingStateLoss();
            // An empty result array, which the system gives when a request is interrupted, is
            // reported as a denial.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                listener.onPermissionGranted();
            } else {
                listener.onPermissionDenied(new ArrayList<>(Arrays.asList(permissions)));
            }
        }
    }
}
