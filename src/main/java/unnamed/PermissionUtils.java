package unnamed;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;

import java.util.ArrayList;
import java.util.List;

/**
 * 运行时权限. The launch set (device id and storage) is what the app cannot start without; the app
 * set adds reading pictures, camera, microphone and location. Writing storage counts as granted
 * from Android 10 on, where the app's own external folders need no permission; reading other
 * apps' pictures takes READ_MEDIA_IMAGES from Android 13 on.
 */
public class PermissionUtils {

    private static final String[] LAUNCH_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
    };

    private static final String[] APP_PERMISSIONS = {
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.CAMERA,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_FINE_LOCATION,
            Manifest.permission.ACCESS_COARSE_LOCATION,
    };

    /**
     * True when the launch set is granted. Otherwise, with request, the missing ones are asked
     * for under requestCode.
     */
    public static boolean checkPermissions(Activity activity, int requestCode, boolean request) {
        List<String> missing = missing(activity, LAUNCH_PERMISSIONS);
        if (missing.isEmpty()) {
            return true;
        }
        if (request) {
            ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        }
        return false;
    }

    /**
     * True when the whole app set is granted. Nothing is asked for here (requestRemaining does
     * that), so requestCode goes unused.
     */
    public static boolean hasPermission(Activity activity, int requestCode) {
        return missing(activity, APP_PERMISSIONS).isEmpty();
    }

    /**
     * Asks under requestCode for every permission of the app set not granted yet. Returns whether
     * anything was asked for.
     */
    public static boolean requestRemaining(Activity activity, int requestCode) {
        List<String> missing = missing(activity, APP_PERMISSIONS);
        if (missing.isEmpty()) {
            return false;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return true;
    }

    /**
     * True when storage may be written. Otherwise it is asked for under requestCode.
     */
    public static boolean checkWritePermission(Activity activity, int requestCode) {
        List<String> missing = missing(activity, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE});
        if (missing.isEmpty()) {
            return true;
        }
        ActivityCompat.requestPermissions(activity, missing.toArray(new String[0]), requestCode);
        return false;
    }

    /**
     * True when a permission request came back with every permission granted; an empty answer
     * (a cancelled request) is not a grant.
     */
    public static boolean isGranted(int[] grantResults) {
        if (grantResults == null || grantResults.length == 0) {
            return false;
        }
        for (int result : grantResults) {
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * Opens the system settings page of this app, where permissions can be granted by hand.
     */
    public static void openSettings(Activity activity) {
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivity(intent);
    }

    private static List<String> missing(Activity activity, String[] permissions) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions) {
            if (Manifest.permission.WRITE_EXTERNAL_STORAGE.equals(permission) && Build.VERSION.SDK_INT >= 29) {
                continue;
            }
            if (ContextCompat.checkSelfPermission(activity, permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        return missing;
    }
}
