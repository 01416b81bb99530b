/*
 * Stand-in for ActivityCompat's runtime-permission helpers of the Android support library, which
 * no package registry serves. It takes the place of support-v4 r7's class of the same name, which
 * lacks them, and hands on to the platform's Activity methods.
 */
package android.support.v4.app;

import android.app.Activity;

public class ActivityCompat {

    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        // Unlike the support library, which on platforms before API 23 answers from
        // checkPermission itself, this always calls the platform method.
        activity.requestPermissions(permissions, requestCode);
    }

    public static boolean shouldShowRequestPermissionRationale(Activity activity, String permission) {
        return activity.shouldShowRequestPermissionRationale(permission);
    }
}
