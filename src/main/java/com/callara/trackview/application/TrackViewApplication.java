/*
 * Process-wide Application that keeps a static reference to itself and one Volley RequestQueue.
 * Both are set in onCreate, along with crash reporting and the tablet flag in AppConstants.
 * Callers send network work through addToRequestQueue, which applies a shared tag and a retry
 * policy before queueing.
 */
package com.callara.trackview.application;

import android.app.Application;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.toolbox.Volley;

import com.crashlytics.android.Crashlytics;

import io.fabric.sdk.android.Fabric;

public class TrackViewApplication extends Application {

    private static TrackViewApplication instance;
    private RequestQueue requestQueue;
    private String logTag = TrackViewApplication.class.getSimpleName();

    public static synchronized TrackViewApplication getInstance() {

        if (instance == null) {
            instance = new TrackViewApplication();
        }
        return instance;
    }

    /**
     * Creates the queue lazily, but only if onCreate has not already set it.
     */
    private RequestQueue getRequestQueue() {

        if (requestQueue == null) {
            requestQueue = Volley.newRequestQueue(getApplicationContext());
        }

        return requestQueue;
    }

    public <T> void addToRequestQueue(Request<T> request) {

        Logger.verbose(logTag, "adding request " + request);

        request.setTag(logTag);
        // Timeout 120000 ms, up to 3 retries, backoff 3.0. Volley adds timeout*3 on each retry, so
        // the four attempts wait 120 s, 480 s, 1920 s and 7680 s.
        request.setRetryPolicy(new DefaultRetryPolicy(120000, 3, 3.0f));
        getRequestQueue().add(request);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        Fabric.with(this, new Crashlytics());

        instance = this;
        requestQueue = Volley.newRequestQueue(getApplicationContext());

        // Tablet mode is recomputed at every process start: on for tablets, off otherwise.
        if(AppUtils.isTablet(this)) {
            AppConstants.tabletMode = true;
        } else {
            AppConstants.tabletMode = false;
        }
    }

}
