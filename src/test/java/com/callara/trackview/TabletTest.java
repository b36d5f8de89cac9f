/*
 * Under the large-land qualifier the home screen must have no toolbar and a devices button that
 * opens a PopupWindow; ticking select all and applying closes it and fills the geofence list.
 */
package com.callara.trackview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** A large landscape screen: the tablet layout with its device popup. */
@Config(qualifiers = "large-land")
public class TabletTest extends AppTestCase {

    @Test
    public void devicePopupListsAndAppliesTheDevices() throws Exception {
        storeUser("demo", "demo123");
        HomeScreenActivity activity = launchHome();
        assertNull(activity.findViewById(R.id.toolbar));
        // Waits for the device fragment's view, so the click below meets a home screen that has
        // finished loading it.
        waitFor(() -> activity.getDeviceFragment() != null && activity.getDeviceFragment().getView() != null);
        activity.findViewById(R.id.devices).performClick();
        // The popup is read back from the application's shadow, which keeps the most recent
        // PopupWindow shown.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals(3, ((ListView) content.findViewById(R.id.right_drawer)).getAdapter().getCount());
        content.findViewById(R.id.selectall_check_box).performClick();
        content.findViewById(R.id.selected_devices).performClick();
        // Applying the selection closes the popup and leaves 3 rows in the geofence list, the same
        // count as the devices selected.
        assertFalse(popup.isShowing());
        assertEquals(3, ((LinearLayout) activity.findViewById(R.id.ll_geofence_list)).getChildCount());
    }
}
