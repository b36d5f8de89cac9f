/*
 * Static check, run before handing an update to the installer, that asks the package manager about
 * the install-packages permission on API 26 and later.
 */
package com.lanviza.utils;

import android.app.Activity;
import android.os.Build;

public class ActivityHelper {

    /**
     * Whether this app may hand a downloaded update to the package installer. Before API 26 there
     * is no per-app permission, so it always may.
     */
    public static boolean canLaunchNative(Activity activity) {
        // The short-circuit keeps canRequestPackageInstalls, which exists only from API 26, from
        // running on older devices.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.O || activity.getPackageManager().canRequestPackageInstalls();
    }
}
