/*
 * Static factories that return a new platform AlertDialog.Builder for an activity and a new
 * ProgressDialog for any context.
 */
package com.lanviza.utils;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;

public class DialogHelper {

    public static AlertDialog.Builder createBuilder(Activity activity) {
        return new AlertDialog.Builder(activity);
    }

    public static ProgressDialog createProgressDialog(Context context) {
        return new ProgressDialog(context);
    }
}
