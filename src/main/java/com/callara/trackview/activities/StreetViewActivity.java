/*
 * Shows a StreetViewFragment in the tabfragmentframe container and gives it the Bundle stored
 * under the intent extra "key". The fragment is added only on a fresh start, and a back press
 * closes the whole activity. Configuration changes swap in the language saved in the default
 * shared preferences.
 */
package com.callara.trackview.activities;

import android.annotation.TargetApi;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentTransaction;

import app.dashboard.StreetViewFragment;

import com.brickhouse.trackview.R;

import java.util.Locale;

public class StreetViewActivity extends FragmentActivity {

    /**
     * Called from onConfigurationChanged only on API level N or higher.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void applyLocale(Configuration config, Locale locale) {
        config.setLocale(locale);
    }

    /**
     * Fallback below N that writes the locale field directly.
     */
    @SuppressWarnings("deprecation")
    public static void applyLegacyLocale(Configuration config, Locale locale) {
        config.locale = locale;
    }

    /**
     * Adds rather than replaces, and records the transaction on the back stack under the
     * fragment's class name.
     */
    private void showFragment(Fragment fragment) {
        String backStateName = fragment.getClass().getName();
        FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
        ft.add(R.id.tabfragmentframe, fragment);
        ft.addToBackStack(backStateName);
        ft.commit();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default pop, so one back press closes the activity and not just the
        // fragment.
        finish();
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        // Apply the language chosen in the preferences, if one is set
        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("language", null) != null) {
            String languageToLoad = PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("language", null);
            // Maps the stored name without regard to case: "Español" gives "es", "Português" gives
            // "pt", and any other value, such as "English", gives "en".
            languageToLoad = languageToLoad != null && languageToLoad.equalsIgnoreCase("Español") ? "es" : (languageToLoad != null && languageToLoad.equalsIgnoreCase("Português") ? "pt" : "en");
            Locale locale = new Locale(languageToLoad);
            // Edits the base context's current Configuration in place and passes that, not
            // newConfig, to the superclass.
            Configuration conf = getBaseContext().getResources().getConfiguration();
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                applyLocale(conf, locale);
            } else {
                applyLegacyLocale(conf, locale);
            }
            super.onConfigurationChanged(conf);
        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.tab2fragment);

        // A recreated activity gets its street view back from the saved state.
        if (savedInstanceState == null) {
            // getBundleExtra yields null when the intent has no "key" extra, and the fragment then
            // gets null arguments.
            Bundle streetViewBundle = getIntent().getBundleExtra("key");
            Fragment streetViewFragment = new StreetViewFragment();
            streetViewFragment.setArguments(streetViewBundle);
            showFragment(streetViewFragment);
        }
    }
}
