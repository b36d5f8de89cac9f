/*
 * Provides one static method that takes an Activity and performs no work.
 */
package com.lanviza.utils;

import android.annotation.SuppressLint;
import android.app.Activity;

public class ActivityUtils {

    @SuppressLint("MissingPermission")
	public static void startTracking(Activity activity) {
	}

}
