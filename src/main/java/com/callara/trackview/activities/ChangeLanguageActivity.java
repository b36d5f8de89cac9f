/*
 * Shows the language list only when no language is stored or when started with the "from settings"
 * extra; otherwise it goes straight to the home screen without drawing anything. The adapter
 * reports a tap through onLanguageSelected, which writes that array entry to the default
 * preferences and then either hands a result back to the caller or opens the home screen.
 * languages is filled in onCreate before the adapter exists, so it is set by the time any
 * selection arrives.
 */
package com.callara.trackview.activities;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import app.adapters.LanguageAdapter;
import app.callbacks.LanguageSelectListener;
import app.util.AppConstants;

import com.brickhouse.trackview.R;

import java.util.Arrays;

/**
 * The launcher. It asks for a language on first start and stores its display name under
 * "language", which HomeScreenActivity reads. Started from settings, it returns
 * AppConstants.languageChangedResult as its result instead of opening the home screen.
 */
public class ChangeLanguageActivity extends AppCompatActivity implements LanguageSelectListener {

    private String[] languages;
    private boolean fromSettings;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        fromSettings = getIntent().getBooleanExtra("from settings", false);
        String language = PreferenceManager.getDefaultSharedPreferences(this).getString("language", null);
        // Returning before setContentView keeps a returning user from ever seeing the list; the
        // settings route always reaches the list, even with a language stored.
        if (language != null && !fromSettings) {
            showHomeScreen();
            return;
        }
        setContentView(R.layout.activity_change_language);
        languages = getResources().getStringArray(R.array.languages);
        RecyclerView languageList = (RecyclerView) findViewById(R.id.language_recycler);
        languageList.setLayoutManager(new LinearLayoutManager(this));
        // indexOf gives -1 when nothing is stored yet or the stored name is not in the current
        // array, for example on first start.
        languageList.setAdapter(new LanguageAdapter(this, languages, this, Arrays.asList(languages).indexOf(language)));
    }

    @Override
    public void onLanguageSelected(int position) {
        SharedPreferences.Editor editor = PreferenceManager.getDefaultSharedPreferences(this).edit();
        editor.putString("language", languages[position]);
        // apply updates the in-memory preferences at once and writes to disk later, so the
        // activity opened next already reads the new language.
        editor.apply();
        if (fromSettings) {
            setResult(AppConstants.languageChangedResult);
            finish();
        } else {
            showHomeScreen();
        }
    }

    private void showHomeScreen() {
        startActivity(new Intent(this, HomeScreenActivity.class));
        // Finishing the launcher means Back from the home screen does not return to the picker.
        finish();
    }
}
