/*
 * Helpers that turn gestures into MotionEvents dispatched straight to a view, then idle the main
 * looper so the app's reactions run before the test checks them. All events of one gesture share
 * one down time, as a real finger's do.
 */
package com.callara.trackview;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;

import androidx.recyclerview.widget.RecyclerView;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;

import java.lang.reflect.Method;
import java.time.Duration;


/** Steps of the marker info, geofence and settings tests: finger taps and pulls, the menu, fence maps. */
public abstract class ScreenTestCase extends AppTestCase {

    /**
     * Event time is now and meta state 0; callers pass the gesture's first down time so the view
     * sees all its events as one gesture.
     */
    private static void touch(View view, long downTime, int action, float x, float y) {
        view.dispatchTouchEvent(MotionEvent.obtain(downTime, SystemClock.uptimeMillis(), action, x, y, 0));
    }

    /** A finger tap on the list's row at that position. */
    protected static void tap(RecyclerView list, int position) {
        // Row bounds are relative to the list, matching the list-local coordinates dispatched
        // below; a row that is not laid out gives null here and the tap fails.
        View row = list.getLayoutManager().findViewByPosition(position);
        float x = row.getLeft() + row.getWidth() / 2f, y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        touch(list, t, MotionEvent.ACTION_DOWN, x, y);
        touch(list, t, MotionEvent.ACTION_UP, x, y);
    }

    /** A finger pulling the swipe-refresh layout down from its top. */
    protected static void pull(ViewGroup refresh) throws Exception {
        long t = SystemClock.uptimeMillis();
        // Sends DOWN at y 10, then MOVEs at 100, 190 and so on up to 1000 in 90 px steps, all at x
        // 100, before lifting at 1000.
        for (int y = 10; y <= 1000; y += 90) {
            touch(refresh, t, y == 10 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, 100, y);
        }
        touch(refresh, t, MotionEvent.ACTION_UP, 100, 1000);
        // The layout calls its listener from its spinner's View.onAnimationEnd, which a real draw
        // pass calls once the animation is over; Robolectric's animation runner does not
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The method is protected, so it is reached by reflection and called on every ImageView
        // child, the spinner among them.
        Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < refresh.getChildCount(); i++) {
            if (refresh.getChildAt(i) instanceof ImageView) {
                end.invoke(refresh.getChildAt(i));
            }
        }
    }

    /** Picks that entry of the left drawer's menu (position 0 is its header). */
    protected static void menu(HomeScreenActivity activity, int position) {
        ListView menu = activity.findViewById(R.id.left_drawer);
        // Uses position both as child index and as id, so this holds only while the list shows its
        // first row at child 0.
        menu.performItemClick(menu.getChildAt(position), position, position);
        shadowOf(Looper.getMainLooper()).idle();
    }
}
