/*
 * Shows one tracked item's details in a dialog with tabs for summary and geofence, plus street
 * view on tablets. onCreate picks the dialog style and reads the item's id, name, last position,
 * date, position id and breadcrumb flag from the arguments. onCreateView inflates the layout,
 * picks the tab-change listener by device mode and builds the tabs. The listeners swap the tab
 * host background and recolor the labels. The back and title controls clear the
 * "deviceGeofenceArray" preference in the host activity, then dismiss or broadcast. On tablets
 * onStart sizes the window once to a share of the screen.
 */
package app.dashboard;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TabHost;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentTabHost;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import app.util.AppConstants;
import app.util.AppUtils;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.activities.StreetViewActivity;

public class MarkerInfoFragment extends DialogFragment implements View.OnClickListener {

    private Context context;
    private int itemId;
    private String lastValidPos;
    private String itemName;
    private long positionId;
    private boolean showBreadcrumbs;
    private String actualDate;

    private TabHostFragment geofenceFragment;

    protected FragmentTabHost tabHost;
    protected RelativeLayout titleBar;

    private int dialogWidth = 0, dialogHeight = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        int style = 0;
        // The style comes from AppUtils.isTablet, while the layout, listener and tab choices below
        // use AppConstants.tabletMode; the two are checked separately.
        if (!AppUtils.isTablet(context)) {
            style = R.style.DialogTheme;
        } else {
            style = R.style.MyDialog;
        }
        setStyle(DialogFragment.STYLE_NO_TITLE, style);

        // Missing keys fall back to Bundle defaults: 0 for the id and position id, null for the
        // strings. actualDate falls back to "", so the isEmpty check in setupTabs cannot meet
        // null.
        Bundle args = getArguments();
        itemId = args.getInt("ItemId");
        lastValidPos = args.getString("lastValidPos");
        itemName = args.getString("currentItemName");
        actualDate = args.getString(AppConstants.actualDateKey, "");
        showBreadcrumbs = args.getBoolean("isBreadcrumbs", false);
        positionId = args.getLong("PositionID");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated with no parent, so on tablets the window size is set explicitly
        // in onStart.
        View view = inflater.inflate(R.layout.fragment_item_detail, null);
        tabHost = (FragmentTabHost) view.findViewById(android.R.id.tabhost);
        titleBar = (RelativeLayout) view.findViewById(R.id.rl_title);
        TextView title = (TextView) view.findViewById(R.id.tv_title);
        TextView item = (TextView) view.findViewById(R.id.item_title);
        ImageView back = (ImageView) view.findViewById(R.id.back);
        title.setText(itemName);
        // In tablet mode the back arrow is hidden and item_title becomes a plain close button
        // with no icon.
        if (AppConstants.tabletMode) {
            back.setVisibility(View.GONE);
            tabHost.setOnTabChangedListener(tabListenerTablet);
            item.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            item.setText(R.string.close);
        } else
            tabHost.setOnTabChangedListener(tabListenerPhone);

        back.setOnClickListener(this);
        item.setOnClickListener(this);
        setupTabs();

        return view;
    }

    // listener for tablet.
    private TabHost.OnTabChangeListener tabListenerTablet = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Tab ids are the "_small" tags given in setupTabs, matched ignoring case. Summary
            // gets the left background, geofence the centre one, and any other tab (street view)
            // the right one.
            if (tabId.equalsIgnoreCase(context.getString(R.string.geofence_small)))
                tabHost.setBackgroundResource(R.drawable.tab_selected_centre);
            else if (tabId.equalsIgnoreCase(context.getString(R.string.summary_small)))
                tabHost.setBackgroundResource(R.drawable.tab_selected_left);
            else
                tabHost.setBackgroundResource(R.drawable.tab_selected_right);

            updateTabColors(tabId);
        }
    };

    // listener for phone.
    private TabHost.OnTabChangeListener tabListenerPhone = new TabHost.OnTabChangeListener() {

        @Override
        public void onTabChanged(String tabId) {
            // Phones have only summary and geofence tabs, so any tab other than geofence is
            // summary. Choosing geofence also sends the "send" broadcast.
            if (tabId.equalsIgnoreCase(context.getString(R.string.geofence_small))) {
                tabHost.setBackgroundResource(R.drawable.toggle_right_pressed);
                broadcastSend();
            } else
                tabHost.setBackgroundResource(R.drawable.toggle_left_pressed);
            updateTabColors(tabId);
        }
    };

    private void setupTabs() {
        /** Setup tab host */
        tabHost.setup(context, getChildFragmentManager(), R.id.realtabcontent);
        tabHost.getTabWidget().setDividerDrawable(null);

        // "key" carries the tab's display label to the tab fragment.
        Bundle b1 = new Bundle();
        b1.putString("key", context.getString(R.string.summary));
        b1.putInt("ItemId", itemId);
        // The actual date, position id and breadcrumb flag go to the summary tab only when
        // breadcrumbs are on. An empty date is left out of the bundle.
        if(showBreadcrumbs) {
            if(!actualDate.isEmpty())
                b1.putString(AppConstants.actualDateKey, actualDate);
            b1.putLong("PositionID", positionId);
            b1.putBoolean("isBreadcrumbs", true);
        }
        tabHost.addTab(tabHost.newTabSpec(context.getString(R.string.summary_small)).setIndicator(context.getString(R.string.summary), null), DeviceSummaryFragment.class, b1);

        Bundle b2 = new Bundle();
        b2.putString("key", context.getString(R.string.geofence));
        b2.putInt("ItemId", itemId);
        // Only the class of this instance is passed to addTab, and the tab host builds the tab's
        // fragment from that class and b2.
        geofenceFragment = new TabHostFragment();
        tabHost.addTab(tabHost.newTabSpec(context.getString(R.string.geofence_small)).setIndicator(context.getString(R.string.geofence), null), geofenceFragment.getClass(), b2);

        addStreetViewTab();
        // Highlights summary at start. updateTabColors matches the tag against each tab's label
        // text ignoring case, so a label is highlighted only when it equals the tag apart from
        // case.
        updateTabColors(context.getString(R.string.summary_small));

        // Tab views are made transparent so the tab host background drawable shows which tab is
        // selected. The font is loaded only while attached to an activity.
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            tabHost.getTabWidget().getChildAt(i).setBackgroundColor(context.getResources().getColor(android.R.color.transparent));
            final TextView textView = (TextView) tabHost.getTabWidget().getChildAt(i).findViewById(android.R.id.title);
            if (getActivity() != null) {
                textView.setTypeface(AppUtils.loadFontFromAssets(getActivity(), getString(R.string.medium_font)));
            }
        }
    }

    private void addStreetViewTab() {
        // The street view tab exists only in tablet mode. Otherwise the item_title view opens
        // StreetViewActivity instead.
        if (AppConstants.tabletMode) {
            Bundle b3 = new Bundle();
            b3.putString("key", context.getString(R.string.street_view));
            b3.putString("lastValidPos", lastValidPos);

            StreetViewFragment streetViewFragment = new StreetViewFragment();
            streetViewFragment.removeStreetViewFragment();
            // The tab is built from StreetViewFragment.class and b3, not from the instance created
            // above.
            tabHost.addTab(tabHost.newTabSpec(context.getString(R.string.street_view_small)).setIndicator(context.getString(R.string.street_view), null), StreetViewFragment.class, b3);
        }
    }

    /**
     * Gives the label matching the tag white text and every other label the switcher color. Tab
     * views that are null are skipped.
     */
    private void updateTabColors(String tab) {
        for (int i = 0; i < tabHost.getTabWidget().getChildCount(); i++) {
            View tabView = tabHost.getTabWidget().getChildTabViewAt(i);
            if (tabView != null) {
                TextView tv = (TextView) tabView.findViewById(android.R.id.title);
                if (tv.getText().toString().equalsIgnoreCase(tab))
                    tv.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                else
                    tv.setTextColor(getResources().getColor(R.color.map_view_switcher_color));
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.back:
                ((HomeScreenActivity)context).removePreference("deviceGeofenceArray");
                // Index 1 is the geofence tab, the second one added. There, back sends the
                // broadcast instead of closing, and handleBackNavigation does the dismissing. On
                // any other tab the dialog closes.
                if (tabHost.getCurrentTab() == 1) {
                    broadcastSend();
                } else {
                    dismiss();
                }
                break;

            case R.id.item_title:
                // On phones item_title opens street view as an activity, with the bundle nested
                // under the extra "key". On tablets it is the close button.
                if (!AppConstants.tabletMode) {
                    Intent intent = new Intent(context, StreetViewActivity.class);
                    Bundle bundle = new Bundle();
                    bundle.putString("key", context.getString(R.string.street_view));
                    bundle.putString("lastValidPos", lastValidPos);
                    intent.putExtra("key", bundle);
                    startActivity(intent);
                } else {
                    ((HomeScreenActivity)context).removePreference("deviceGeofenceArray");
                    dismiss();
                }
                break;

            default:
                break;
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // With no dialog window there is nothing to size.
        if (getDialog() == null)
            return;

        if (AppConstants.tabletMode) {
            // The size is computed only on the first start and reused later. For example, a
            // 1280x800 display gives 896x640.
            if (dialogHeight == 0 && dialogWidth == 0) {
                int width = context.getResources().getDisplayMetrics().widthPixels;
                dialogWidth = (int) (0.7 * width);

                int height = context.getResources().getDisplayMetrics().heightPixels;
                dialogHeight = (int) (0.8 * height);
            }

            getDialog().getWindow().setLayout(dialogWidth, dialogHeight);
        }
    }

    /**
     * Back from the geofence tab's list closes the dialog, as the back arrow does on the other tabs.
     */
    public void handleBackNavigation() {
        ((HomeScreenActivity)context).removePreference("deviceGeofenceArray");
        dismiss();
    }

    /**
     * Sends a local broadcast with the "send" action.
     */
    public void broadcastSend() {
        // The action string comes from R.string.send. Only receivers registered with
        // LocalBroadcastManager in this process get it.
        Intent sendIntent = new Intent(context.getString(R.string.send));
        LocalBroadcastManager.getInstance(context).sendBroadcast(sendIntent);
    }
}
