/*
 * Stand-in for ContextCompat.checkSelfPermission of the Android support library, which no package
 * registry serves. It hands on to the platform's Context method.
 */
package android.support.v4.content;

import android.content.Context;

public class ContextCompat {

    public static int checkSelfPermission(Context context, String permission) {
        // Calls the API 23 method on every platform, unlike the support library's checkPermission
        // fallback.
        return context.checkSelfPermission(permission);
    }
}
