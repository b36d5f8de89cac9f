/*
 * Drives a checkable, name-sorted device list for HomeScreenActivity. getView inflates or reuses a
 * row, and bindView puts one model into it. The row-click and checkbox listeners keep each model's
 * checked flag, selectedDevices, and the activity's select-all box and count in step. setContext
 * must run before the first getView because it creates the inflater, and its context must be a
 * HomeScreenActivity or both listeners throw ClassCastException.
 */
package app.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.ItemListModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import app.util.Logger;

public class DeviceListAdapter extends BaseAdapter implements View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    private LayoutInflater inflater;
    private ArrayList<ItemListModel> devices = new ArrayList<>();
    /**
     * Holds the checked models; the listeners test contains before adding, so each model appears
     * once, as ItemListModel's equals decides.
     */
    private ArrayList<ItemListModel> selectedDevices = new ArrayList<>();
    private Context context;

    private class DeviceViewHolder {
        private RelativeLayout layout;
        private TextView nameView;
        private CheckBox checkBox;
    }

    /**
     * Sorts in place, ignoring case, and returns the same list, so "beta", "Alpha" becomes
     * "Alpha", "beta".
     */
    private ArrayList<ItemListModel> sortByName(ArrayList<ItemListModel> dcModels) {
        Collections.sort(dcModels, new Comparator<ItemListModel>() {
            @Override
            public int compare(ItemListModel dcModel, ItemListModel t1) {
                return dcModel.getItemName().compareToIgnoreCase(t1.getItemName());
            }
        });
        return dcModels;
    }

    public ArrayList<ItemListModel> getDevices() {
        return devices;
    }

    public void setContext(Context context) {
        this.context = context;
        inflater = LayoutInflater.from(context);
    }

    public void addSelectedDevice(ItemListModel dcModel) {
        selectedDevices.add(dcModel);
    }

    /**
     * The caller's own list is reordered and then held, so later changes to it show in the
     * adapter.
     */
    public void setDevices(ArrayList<ItemListModel> devices) {
        sortByName(devices);
        this.devices = devices;
    }

    public ArrayList<ItemListModel> getSelectedDevices() {
        return selectedDevices;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        DeviceViewHolder holder;
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.device_list_item, parent, false);
            holder = new DeviceViewHolder();
            // The holder is stored under the tag0 key, but the three views are still looked up on
            // every call, whether the row is new or reused.
            convertView.setTag(R.integer.tag0, holder);
        } else {
            holder = (DeviceViewHolder) convertView.getTag(R.integer.tag0);
        }
        holder.layout = convertView.findViewById(R.id.device_item_layout);
        holder.nameView = convertView.findViewById(R.id.device_name);
        holder.checkBox = convertView.findViewById(R.id.device_check_box);
        bindView(position, holder);
        return convertView;
    }

    private void bindView(int position, DeviceViewHolder holder) {
        ItemListModel dcModel = devices.get(position);
        holder.nameView.setText(dcModel.getItemName());
        holder.layout.setTag(R.integer.tag1, dcModel);
        holder.checkBox.setTag(dcModel);
        holder.layout.setOnClickListener(this);
        // The listener is attached before setChecked, so when a reused row's box flips state,
        // onCheckedChanged runs for the newly bound model and syncs selectedDevices with that
        // model's flag.
        holder.checkBox.setOnCheckedChangeListener(this);
        holder.checkBox.setChecked(dcModel.isChecked());
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        ItemListModel dcModel = (ItemListModel) buttonView.getTag();

        if (buttonView.isChecked()) {
            if (!selectedDevices.contains(dcModel)) {
                selectedDevices.add(dcModel);
            }
        } else {
            selectedDevices.remove(dcModel);
        }
        dcModel.setIsChecked(buttonView.isChecked());
        // With 3 devices, checking the third gives size 3 and ticks select-all, and unchecking the
        // last gives 0 and clears it; any count in between clears it.
        if (selectedDevices.size() == devices.size() || selectedDevices.size() == 0) {
            ((HomeScreenActivity) context).getSelectAllCheckBox().setChecked(isChecked);
        } else {
            ((HomeScreenActivity) context).getSelectAllCheckBox().setChecked(false);
        }
        Logger.verbose("", "selected devices " + selectedDevices.size());
        ((HomeScreenActivity) context).updateSelectedCount(selectedDevices.size());

    }

    @Override
    public void onClick(View view) {
        ItemListModel dcModel = (ItemListModel) view.getTag(R.integer.tag1);
        boolean isChecked = !dcModel.isChecked();
        RelativeLayout itemLayout = (RelativeLayout) view;
        // The checkbox is taken as the layout's second child. Setting it fires onCheckedChanged
        // when the state flips, which already updates the list and count, and the contains check
        // below stops a second add.
        CheckBox checkBox = (CheckBox) itemLayout.getChildAt(1);
        checkBox.setChecked(isChecked);
        dcModel.setIsChecked(isChecked);
        if (dcModel.isChecked()) {
            if (!selectedDevices.contains(dcModel)) {
                selectedDevices.add(dcModel);
            }
        } else {
            selectedDevices.remove(dcModel);
        }
        ((HomeScreenActivity) context).updateSelectedCount(selectedDevices.size());

    }

}
