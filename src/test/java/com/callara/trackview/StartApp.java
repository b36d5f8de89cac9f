/*
 * The AppConstants addresses are overwritten before the first activity is built, so every request
 * the app makes in this run reaches the stub server. After the main looper is idled, the decor
 * view tree is printed, followed by the window of each DialogFragment that currently holds a
 * dialog; the server is stopped last.
 */
package com.callara.trackview;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.RecyclerView;

import app.util.AppConstants;

import com.callara.trackview.activities.ChangeLanguageActivity;
import com.callara.trackview.activities.HomeScreenActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;

import server.TrackingServer;

/**
 * The app's start under Robolectric (README): starts the stub tracking server, points the app at
 * it and launches ChangeLanguageActivity. With -Dlanguage=<position> it picks that language and
 * goes on to the screen the launcher opens. Prints the texts and views of the screen reached.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    @Test
    public void start() throws Exception {
        // Port 0 is passed and the real port is read back with port() for both addresses below.
        TrackingServer server = TrackingServer.start(0);
        AppConstants.apiRoot = "http://127.0.0.1:" + server.port() + "//APIV3";
        AppConstants.imageHost = "http://127.0.0.1:" + server.port() + "/";
        Activity activity = Robolectric.buildActivity(ChangeLanguageActivity.class).setup().get();
        String language = System.getProperty("language");
        if (language != null && !language.isEmpty()) {
            RecyclerView list = activity.findViewById(com.brickhouse.trackview.R.id.language_recycler);
            // The property is a position in the language list; a value that is not an int fails
            // the run with NumberFormatException. Home is then built fresh, not from an intent the
            // tap started.
            list.getChildAt(Integer.parseInt(language)).performClick();
            activity = Robolectric.buildActivity(HomeScreenActivity.class).setup().get();
        }
        // Runs posted work first so the printed tree shows the screen after it has settled.
        Shadows.shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("Screen: " + activity.getClass().getName());
        print(activity.getWindow().getDecorView(), "  ");
        if (activity instanceof FragmentActivity) {
            for (Fragment fragment : ((FragmentActivity) activity).getSupportFragmentManager().getFragments()) {
                if (fragment instanceof DialogFragment && ((DialogFragment) fragment).getDialog() != null) {
                    System.out.println("Dialog: " + fragment.getClass().getName());
                    print(((DialogFragment) fragment).getDialog().getWindow().getDecorView(), "  ");
                }
            }
        }
        server.stop();
    }

    /**
     * Prints one line per visible view, indenting two more spaces per level; a view that is not
     * VISIBLE is skipped together with its whole subtree. Views without a positive id print no
     * resource name, and TextViews add their text in quotes.
     */
    private static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        String id = view.getId() > 0 ? " #" + view.getResources().getResourceEntryName(view.getId()) : "";
        String text = view instanceof TextView ? " \"" + ((TextView) view).getText() + "\"" : "";
        System.out.println(indent + view.getClass().getSimpleName() + id + text);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                print(((ViewGroup) view).getChildAt(i), indent + "  ");
            }
        }
    }
}
