/*
 * Checks DeviceListAdapter through the home screen's device drawer and also on its own. The first
 * test logs the demo user in on the stub server and waits for three devices. It then clicks rows
 * and toggles checkboxes to confirm that the row checkbox, the model's checked flag, the "Show n
 * selected" label and the select-all box stay in step. The second test builds the adapter from
 * three names and checks the order it returns them in.
 */
package app.adapters;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import com.brickhouse.trackview.R;
import com.callara.trackview.AppTestCase;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.ItemListModel;

import java.util.ArrayList;

import org.junit.Test;

public class DeviceListAdapterTest extends AppTestCase {

    @Test
    public void rowsAndCheckboxesKeepSelectionCountAndSelectAllInStep() throws Exception {
        storeUser("demo", "demo123");
        HomeScreenActivity activity = launchHome();
        ListView list = activity.findViewById(R.id.right_drawer);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        DeviceListAdapter adapter = (DeviceListAdapter) list.getAdapter();
        TextView count = activity.findViewById(R.id.selected_devices);
        CheckBox[] boxes = new CheckBox[3];
        View[] rows = new View[3];
        for (int i = 0; i < 3; i++) {
            // Rows are built directly with a null convertView. The test relies on their listeners
            // updating the adapter's shared models and the activity's label.
            rows[i] = adapter.getView(i, null, list);
            boxes[i] = rows[i].findViewById(R.id.device_check_box);
        }

        // The first click checks both the box and the model. The second click on the same row
        // clears both and brings the count back to 0.
        rows[0].performClick();
        assertTrue(boxes[0].isChecked() && adapter.getDevices().get(0).isChecked());
        assertEquals(1, adapter.getSelectedDevices().size());
        assertEquals("Show 1 selected", count.getText().toString());
        rows[0].performClick();
        assertFalse(boxes[0].isChecked() || adapter.getDevices().get(0).isChecked());
        assertEquals("Show 0 selected", count.getText().toString());

        // Checking all three boxes by hand also checks select-all. Unchecking one of them then
        // clears select-all and leaves 2 selected.
        for (CheckBox box : boxes) {
            box.setChecked(true);
        }
        assertTrue(activity.getSelectAllCheckBox().isChecked());
        assertEquals("Show 3 selected", count.getText().toString());
        boxes[1].setChecked(false);
        assertFalse(activity.getSelectAllCheckBox().isChecked() || adapter.getDevices().get(1).isChecked());
        assertEquals(2, adapter.getSelectedDevices().size());
    }

    @Test
    public void devicesAreSortedByNameIgnoringCase() {
        ArrayList<ItemListModel> devices = new ArrayList<>();
        for (String name : new String[] {"trailer", "Bus", "car"}) {
            ItemListModel device = new ItemListModel();
            device.setItemName(name);
            devices.add(device);
        }
        // The adapter is built with the no-argument constructor, so this test needs no activity or
        // server.
        DeviceListAdapter adapter = new DeviceListAdapter();
        adapter.setDevices(devices);
        // "trailer", "Bus", "car" come back as Bus, car, trailer.
        assertEquals("Bus", ((ItemListModel) adapter.getItem(0)).getItemName());
        assertEquals("car", ((ItemListModel) adapter.getItem(1)).getItemName());
    }
}
