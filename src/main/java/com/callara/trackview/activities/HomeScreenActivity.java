/*
 * Hosts the signed-in home screen: a fragment container that switches between dashboard, geofence
 * list and settings, a menu list, and a checkable, searchable device list. On phones the device
 * list sits in a right-hand drawer, and on tablets it sits in a popup. onCreate picks the layout
 * from AppConstants.tabletMode, reads the stored user JSON and wires the views. It then opens the
 * login dialog when that JSON equals the empty_str resource, and otherwise requests the device
 * list. A successful list response is parsed into allDevices and fed to a DeviceListAdapter, and
 * closing the drawer or popup stores the checked devices in shared preferences and hands them to
 * the dashboard. Logout posts the stored security token and, on an object response with code 0,
 * removes the user and returns to login.
 */
package com.callara.trackview.activities;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Editable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.TranslateAnimation;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.core.content.ContextCompat;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.brickhouse.trackview.R;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import app.adapters.DeviceListAdapter;
import app.adapters.NavMenuAdapter;
import app.api.ApiCalls;
import app.callbacks.ResponseListener;
import app.dashboard.DashboardFragment;
import app.dashboard.GeoFenceFragment;
import app.dashboard.GeofenceListFragment;
import app.dashboard.LoginFragment;
import app.dashboard.SettingsFragment;
import app.parse.ItemListParser;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.CustomFontSpan;
import app.util.Logger;

import com.callara.trackview.models.ItemListModel;
import com.callara.trackview.models.UserModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class HomeScreenActivity extends AppCompatActivity implements View.OnClickListener,
        ResponseListener, DrawerLayout.DrawerListener, TextWatcher, PopupWindow.OnDismissListener {

    public Context context;
    private String tag = HomeScreenActivity.class.getSimpleName();
    private DrawerLayout drawerLayout;
    private String[] titles;
    private ListView leftDrawerList;
    private RelativeLayout drawerListLayout;
    private RelativeLayout drawerDeviceListLayout;
    private ListView rightDrawerList;
    private NavMenuAdapter navMenuAdapter;
    private RelativeLayout overlayLayout;
    private TextView devicesText;
    /**
     * Set in onCreate, onStart and onResume, and cleared in onPause and onDestroy. showFragment
     * and addFragment do nothing while it is false, so a fragment swap requested by a callback
     * that arrives while paused is dropped, not queued.
     */
    private boolean isVisible = true;
    private DeviceListAdapter deviceAdapter;
    private LinearLayout deviceSearchLayout;
    private CheckBox selectAllCheckBox;
    private EditText searchEditText;
    /**
     * Every device from the last successfully parsed list response. Search results are built from
     * it, and it stays null until the first response parses.
     */
    private ArrayList<ItemListModel> allDevices;
    private TextView selectedDevicesText;
    private ProgressBar progressBar;
    private View searchCloseView;
    /**
     * Taken from the adapter by saveSelectedDevices, then written to the devicelist preference and
     * passed to the dashboard by applyDeviceSelection and onDismiss.
     */
    private ArrayList<ItemListModel> selectedDevices;
    private Gson gson;
    private TextView menuText;
    private RelativeLayout devicesParentLayout;
    private TextView selectedFragNameText;
    private FrameLayout fragContainerParent;
    private DashboardFragment deviceFragment;
    /**
     * Tablet only: true while the side menu is collapsed and the fragment container fills the
     * width. The fullscreen toggle flips it through setFullscreenLayout.
     */
    private boolean isMenuHidden;
    private TextView emptyView;
    private PopupWindow devicePopup;
    /**
     * Set only by the footer (logout) click and reset at the start of every onClick.
     * onDrawerClosed reads it to tell a logout-driven close from a normal one, and skips applying
     * the device selection during logout.
     */
    private boolean isLoggingOut = false;
    private Toolbar toolbar;
    private String userInfo;
    private TextView userNameText;
    private UserModel user;
    private JSONArray positionHistory;
    /**
     * One icon per menu row, in the same order as the titles array and the positions 1 to 3
     * handled by drawerItemClickListener.
     */
    private int[] menuIcons = {R.drawable.menu_dashboard_selector,
            R.drawable.menu_geofence_selector, R.drawable.menu_settings_selector};
    /**
     * Static so that the static saveDeviceList can reach it. It is assigned in onCreate, so an
     * activity must have been created before saveDeviceList runs.
     */
    private static SharedPreferences prefs;
    /**
     * ListView positions count the header row added by addNavHeader as 0, so menu rows are
     * positions 1 to 3, and the adapter's selected index is position minus one. For example,
     * tapping the third row gives position 3, selected index 2, and the settings screen. Each case
     * swaps fragments only when the current one is not already that screen, so tapping the active
     * row just closes the drawer.
     */
    private AdapterView.OnItemClickListener drawerItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position,
                                long id) {
            Logger.verbose(tag, "clicked view " + position);
            navMenuAdapter.setSelectedPosition(position - 1);
            navMenuAdapter.notifyDataSetChanged();
            closeDrawer();
            switch (position) {
                case 1:
                    if (!(getCurrentFragment() instanceof DashboardFragment)) {
                        showDeviceScreen();
                    }
                    break;
                case 2:
                    // The geofence entry counts both the list and the single-geofence fragment as
                    // already showing.
                    if (!(getCurrentFragment() instanceof GeofenceListFragment)
                            && !(getCurrentFragment() instanceof GeoFenceFragment)) {
                        showGeofenceScreen();
                    }
                    break;
                case 3:
                    if (!(getCurrentFragment() instanceof SettingsFragment)) {
                        showSettingsScreen();
                    }
                    break;
            }
        }
    };
    /**
     * The toolbar navigation button toggles the left menu drawer, which is id 0 in toggleDrawer.
     */
    private View.OnClickListener navigationClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            toggleDrawer(0);
        }
    };

    /**
     * Stores the chosen devices as JSON under devicelist. A null list is written as an empty
     * string, which getSavedDevices reads back as an empty list; showLoginScreen passes null to
     * forget the selection.
     */
    public static void saveDeviceList(ArrayList<ItemListModel> devices) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String jsonString = devices != null ? gson.toJson(devices) : "";
        editor.putString("devicelist", jsonString);
        editor.apply();

    }

    /**
     * Only for API N and up; callers check SDK_INT before choosing it over setLocaleLegacy.
     */
    @TargetApi(Build.VERSION_CODES.N)
    public static void setLocale(Configuration conf, Locale locale) {
        conf.setLocale(locale);
    }

    @SuppressWarnings("deprecation")
    public static void setLocaleLegacy(Configuration conf, Locale locale) {
        conf.locale = locale;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isVisible = true;
        // Runs before setContentView so that the layout inflated below resolves its strings in the
        // chosen locale.
        setLanguage(PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString("language", null));
        // tabletMode picks the landscape tablet layout with a device popup. Otherwise the
        // portrait phone layout with left and right drawers is used. setupTabletLayout relies on
        // the orientation requested here.
        if (AppConstants.tabletMode) {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            setContentView(R.layout.activity_home_screen_tablet);
        } else {
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
            setContentView(R.layout.activity_home_screen);
        }
        context = this;
        prefs = PreferenceManager.getDefaultSharedPreferences(this);
        // A missing user_info yields the empty_str resource, and that value is the signed-out
        // marker compared against below and in setupPhoneLayout.
        userInfo = prefs.getString("user_info",
                context.getResources().getString(R.string.empty_str));
        gson = new Gson();
        user = gson.fromJson(userInfo, UserModel.class);
        titles = context.getResources().getStringArray(R.array.titles);
        // initViews finds the menu list and the drawer device list. On tablets, setupTabletLayout
        // then points rightDrawerList and the search views at the copies inside the popup.
        initViews();
        if (AppConstants.tabletMode) {
            setupTabletLayout();
        } else {
            setupPhoneLayout();
        }
        if (userInfo
                .equalsIgnoreCase(context.getResources().getString(R.string.empty_str))) {
            showLoginScreen();
        } else {
            fetchDeviceList();
        }
    }

    public SharedPreferences getPrefs() {
        return prefs;
    }

    public DashboardFragment getDeviceFragment() {
        return deviceFragment;
    }

    @Override
    protected void onDestroy() {
        isVisible = false;
        super.onDestroy();
    }


    /**
     * Forgets the stored device selection before showing login as a dialog fragment, so the next
     * sign-in starts with nothing selected. On tablets the menu panel is hidden while signed out.
     */
    private void showLoginScreen() {
        if (AppConstants.tabletMode)
            drawerListLayout.setVisibility(View.GONE);
        saveDeviceList(null);
        LoginFragment f = new LoginFragment();
        f.show(getSupportFragmentManager(), "Login Fragment");
    }

    /**
     * Runs from the menu and after every device fetch result, success or failure. It saves the
     * adapter's current selection before replacing the container with a new DashboardFragment, so
     * selectedDevices and its preference are current when the dashboard appears.
     */
    private void showDeviceScreen() {
        if (AppConstants.tabletMode) {
            drawerListLayout.setVisibility(View.VISIBLE);
            if (devicesText != null) {
                devicesText.setVisibility(View.VISIBLE);
            }
        } else {
            unlockDrawer();
        }
        updateOverlayVisibility();
        saveSelectedDevices();
        showDeviceListFragment();
    }

    /**
     * Menu index 0 is the dashboard row, so the highlight follows the label.
     */
    public void showDevicesLabel() {
        String devicesString = context.getString(R.string.devices);
        devicesText.setText(devicesString);
        devicesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        devicesText.setVisibility(View.VISIBLE);
        navMenuAdapter.setSelectedPosition(0);
        navMenuAdapter.notifyDataSetChanged();
    }

    public void hideDevicesLabel() {
        devicesText.setText(context.getResources().getString(R.string.empty_str));
        devicesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        devicesText.setVisibility(View.GONE);
    }

    /**
     * Reuses the devices label as an icon-only add button for the geofence screen, highlights menu
     * index 1 and hides the overlay.
     */
    public void showAddDeviceButton() {
        devicesText.setText(context.getResources().getString(R.string.empty_str));
        devicesText.setCompoundDrawablesWithIntrinsicBounds(R.drawable.add_icon,
                0, 0, 0);
        devicesText.setVisibility(View.VISIBLE);
        navMenuAdapter.setSelectedPosition(1);
        navMenuAdapter.notifyDataSetChanged();
        setOverlayVisible(false);

    }

    /**
     * Clears and hides the label and highlights menu index 2, the settings row.
     */
    public void showSettingsState() {
        devicesText.setText(context.getResources().getString(R.string.empty_str));
        devicesText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
        devicesText.setVisibility(View.GONE);
        navMenuAdapter.setSelectedPosition(2);
        navMenuAdapter.notifyDataSetChanged();
        setOverlayVisible(false);
    }

    /**
     * On phones the drawers are locked closed but the toolbar stays visible, unlike lockDrawer.
     * DrawerLayout still allows programmatic opening, so toggleDrawer from the toolbar button can
     * still open the menu.
     */
    private void showGeofenceScreen() {
        if (AppConstants.tabletMode) {
            drawerListLayout.setVisibility(View.VISIBLE);
            hideDevicesButton();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        // On tablets this makes the label visible again right after hideDevicesButton hid it, now
        // as the add icon.
        showAddDeviceButton();
        showFragment(new GeofenceListFragment());
    }

    private void showSettingsScreen() {
        if (AppConstants.tabletMode) {
            drawerListLayout.setVisibility(View.VISIBLE);
            hideDevicesButton();
        } else {
            drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        }
        devicesText.setText(context.getResources().getString(R.string.empty_str));
        showFragment(new SettingsFragment());
    }

    /**
     * A new dashboard is created every time and bound to the context before it is shown. The
     * deviceFragment field keeps it for the selection and breadcrumb calls made later.
     */
    private void showDeviceListFragment() {
        showDevicesLabel();
        deviceFragment = new DashboardFragment();
        deviceFragment.bindContext(context);
        showFragment(deviceFragment);
    }

    // Swaps the fragment in the container, only while the activity is visible
    public void showFragment(Fragment fragment) {
        if (isVisible) {
            // The dashboard now on screen releases its map before it is replaced.
            if (getCurrentFragment() instanceof DashboardFragment) {
                ((DashboardFragment) getCurrentFragment()).releaseMap();
            }
            String fragmentTag = fragment.getClass().getName();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag_container, fragment, fragmentTag);
            // commitAllowingStateLoss lets the swap happen even after the state is saved, at the
            // cost that the change may be lost if the activity is later restored.
            transaction.commitAllowingStateLoss();
        }
    }

    // Shows the fragment over the current one, which stays on the back stack
    public void addFragment(Fragment fragment) {
        if (isVisible) {
            String fragmentTag = fragment.getClass().getName();
            FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.replace(R.id.frag_container, fragment, fragmentTag);
            // The back stack entry is named after the fragment class, the same as its tag.
            transaction.addToBackStack(fragmentTag);
            transaction.commitAllowingStateLoss();
        }
    }

    /**
     * Kept only in memory; getCachedPositionHistory decides whether it is handed out.
     */
    public void cachePositionHistory(JSONArray history) {
        positionHistory = history;
    }

    /**
     * The last trail the dashboard drew, replayed when its view or map is rebuilt; null while the
     * dashboard is not in breadcrumb mode.
     */
    public JSONArray getCachedPositionHistory() {
        return deviceFragment != null && deviceFragment.isBreadcrumbEnabled() ? positionHistory : null;
    }

    // A trail that is no longer replayed is dropped
    public void onPositionHistoryShown() {
        // For example, once the dashboard leaves breadcrumb mode, the getter returns null, so the
        // stored trail is cleared here. In breadcrumb mode the trail is kept for the next rebuild.
        if (getCachedPositionHistory() == null) {
            positionHistory = null;
        }
    }

    /**
     * A null name with POP_BACK_STACK_INCLUSIVE pops every entry on the back stack.
     */
    private void removeFragmentStack() {
        getSupportFragmentManager().popBackStack(null,
                FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    /**
     * Tablets have no drawerLayout, so both close helpers do nothing there.
     */
    private void closeDrawer() {
        if (!AppConstants.tabletMode) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
    }

    private void closeDeviceDrawer() {
        if (!AppConstants.tabletMode)
            drawerLayout.closeDrawer(Gravity.RIGHT);
    }

    public void setOverlayVisible(boolean visible) {
        if (overlayLayout != null)
            overlayLayout.setVisibility((visible) ? View.VISIBLE : View.GONE);
    }

    /**
     * Refreshes the count label from the saved selection first. The list opens only over a
     * dashboard; over the geofence list an alert is shown instead, and on any other screen nothing
     * happens. Tablets toggle the popup anchored under the devices label, and phones toggle the
     * right drawer.
     */
    private void toggleDeviceList() {
        updateSelectedCount(getSavedDevices()
                        .size());
        if (AppConstants.tabletMode) {
            if (!(getCurrentFragment() instanceof GeofenceListFragment)) {
                if (getCurrentFragment() instanceof DashboardFragment) {
                    if (devicePopup.isShowing()) {
                        devicePopup.dismiss();
                    } else {
                        devicePopup.showAsDropDown(devicesText, 0, 0);
                    }
                }
            } else
                AppUtils.showAlertDialog(context,
                        getString(R.string.geofence_feature_coming_soon));
        } else {
            if (!(getCurrentFragment() instanceof GeofenceListFragment)) {
                if (getCurrentFragment() instanceof DashboardFragment) {
                    toggleDrawer(1);
                }
            } else
                AppUtils.showAlertDialog(context,
                        getString(R.string.geofence_feature_coming_soon));
        }
    }

    private Fragment getCurrentFragment() {
        return getSupportFragmentManager().findFragmentById(R.id.frag_container);
    }

    /**
     * Phone only. Id 0 is the menu drawer and id 1 the device drawer. Opening one first closes the
     * other and hides the overlay, and closing one restores the overlay through
     * updateOverlayVisibility. Any other id does nothing.
     */
    private void toggleDrawer(int id) {
        switch (id) {
            case 0:
                if (drawerLayout.isDrawerOpen(drawerListLayout)) {
                    drawerLayout.closeDrawers();
                    updateOverlayVisibility();
                } else {
                    if (drawerLayout.isDrawerOpen(drawerDeviceListLayout)) {
                        drawerLayout.closeDrawers();
                    }
                    overlayLayout.setVisibility(View.GONE);
                    drawerLayout.openDrawer(drawerListLayout);
                }
                break;
            case 1:
                if (drawerLayout.isDrawerOpen(drawerDeviceListLayout)) {
                    drawerLayout.closeDrawers();
                    updateOverlayVisibility();
                } else {
                    if (drawerLayout.isDrawerOpen(drawerListLayout)) {
                        drawerLayout.closeDrawers();
                    }
                    overlayLayout.setVisibility(View.GONE);
                    drawerLayout.openDrawer(drawerDeviceListLayout);
                }
                break;
        }
    }

    /**
     * Phones show the title in the toolbar with a custom font span over the whole text; tablets
     * write it to the header label if that exists.
     */
    public void setTitleText(String title) {
        if (!AppConstants.tabletMode) {
            SpannableString s = new SpannableString(title);
            s.setSpan(new CustomFontSpan(context, "OpenSans-SemiBold.ttf"), 0, s.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            toolbar.setTitle(s);
            toolbar.setTitleTextColor(ContextCompat.getColor(this, R.color.toolbar_title_color));
        } else {
            if (selectedFragNameText != null)
                selectedFragNameText.setText(title);
        }
    }

    /**
     * unlockDrawer and lockDrawer change the drawer lock, toolbar and menu panel together: shown
     * and unlocked when signed in, hidden and locked closed when signed out.
     */
    public void unlockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
        toolbar.setVisibility(View.VISIBLE);
        drawerListLayout.setVisibility(View.VISIBLE);
    }

    private void lockDrawer() {
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
        toolbar.setVisibility(View.GONE);
        drawerListLayout.setVisibility(View.GONE);
    }

    /**
     * A true flag collapses the menu. Each helper resizes fragContainerParent, and the params it
     * returns are then applied to devicesParentLayout as well.
     */
    private void setFullscreenLayout(boolean flag) {
        LinearLayout.LayoutParams params = flag ? hideMenuLayout() : showMenuLayout();
        devicesParentLayout.setLayoutParams(params);
    }

    private LinearLayout.LayoutParams showMenuLayout() {
        // Slides the panels in from 100 pixels left over 100 ms. The container gets zero width and
        // weight 0.7, so the LinearLayout shares the remaining space by weight.
        TranslateAnimation animation = new TranslateAnimation(-100, 0, 0, 0);
        animation.setDuration(100);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(0,
                LinearLayout.LayoutParams.MATCH_PARENT);
        params1.weight = 0.7f;
        fragContainerParent.setLayoutParams(params1);
        drawerListLayout.setAnimation(animation);
        drawerListLayout.setVisibility(View.VISIBLE);
        menuText.setAnimation(animation);
        menuText.setVisibility(View.VISIBLE);
        isMenuHidden = false;
        return params1;
    }

    private LinearLayout.LayoutParams hideMenuLayout() {
        // The reverse slide, 100 pixels left. The container gets weight 1.0 and the menu panels
        // are hidden, so the container takes the freed width.
        TranslateAnimation animation = new TranslateAnimation(0, -100, 0, 0);
        animation.setDuration(100);
        LinearLayout.LayoutParams params1 = new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        params1.weight = 1.0f;
        fragContainerParent.setLayoutParams(params1);
        drawerListLayout.setAnimation(animation);
        drawerListLayout.setVisibility(View.GONE);
        menuText.setAnimation(animation);
        menuText.setVisibility(View.GONE);
        isMenuHidden = true;
        return params1;

    }

    /**
     * Builds a new adapter over allDevices, which drops any unsaved checks from the previous one.
     * It pre-checks each device whose id matches a saved device. It runs only after a successful
     * parse, so allDevices is set. The overlay is evaluated after the preselection so it reflects
     * the saved picks.
     */
    private void showSearchView() {
        if (deviceSearchLayout != null) {
            deviceSearchLayout.setVisibility(View.VISIBLE);
        }
        if (selectAllCheckBox != null) {
            selectAllCheckBox.setChecked(false);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.GONE);
            emptyView.setText(context.getResources().getString(R.string.empty_str));
        }
        deviceAdapter = new DeviceListAdapter();

        ArrayList<ItemListModel> savedDevices = getSavedDevices();
        if (savedDevices != null
                && !savedDevices.isEmpty()) {
            for (ItemListModel device : allDevices) {
                for (ItemListModel saveDevice : savedDevices) {
                    if (device.getItemId() == saveDevice.getItemId()) {
                        device.setIsChecked(true);
                        deviceAdapter.addSelectedDevice(device);
                    }
                }
            }
        }
        updateOverlayVisibility();
        deviceAdapter.setDevices(allDevices);
        deviceAdapter.setContext(this);
        if (selectedDevicesText != null) {
            updateSelectedCount(deviceAdapter.getSelectedDevices().size());
        }
        if (rightDrawerList != null) {
            rightDrawerList.setAdapter(deviceAdapter);
        }
    }

    /**
     * Works on the adapter's current list, which may be a search result, so select all only
     * touches the devices now shown. The contains check keeps the selection free of duplicates,
     * and unchecking removes each shown device from it.
     */
    private void selectAllDevices(boolean isChecked) {
        if (deviceAdapter != null) {
            ArrayList<ItemListModel> selectedDevices = deviceAdapter
                    .getSelectedDevices();
            for (ItemListModel model : deviceAdapter.getDevices()) {
                model.setIsChecked(isChecked);
                if (isChecked) {
                    if (!selectedDevices.contains(model))
                        selectedDevices.add(model);
                } else
                    selectedDevices.remove(model);
            }
            deviceAdapter.notifyDataSetChanged();
        }
    }

    @Override
    protected void onStart() {
        isVisible = true;
        super.onStart();
        // Registered from onStart to onStop, so network broadcasts are handled only while the
        // screen is started.
        LocalBroadcastManager.getInstance(this).registerReceiver(networkReceiver,
                new IntentFilter("/networkState"));
    }

    @Override
    protected void onStop() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(networkReceiver);
        super.onStop();
    }

    /**
     * Retries the device list when a network-state broadcast arrives and no devices are loaded.
     * For example, after a fetch fails offline, showEmptyMessage leaves an empty adapter, so the
     * next broadcast fetches again.
     */
    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equalsIgnoreCase(
                    "/networkState")) {
                if (deviceAdapter == null || deviceAdapter.getDevices().size() == 0) {
                    fetchDeviceList();
                }
            }
        }
    };

    @Override
    protected void onResume() {
        isVisible = true;
        super.onResume();
    }

    @Override
    protected void onPause() {
        isVisible = false;
        super.onPause();
    }

    /**
     * An error code of 0 is reported as no connection, and any other code as a fetch error with a
     * try-later toast. The device screen is shown either way, so the dashboard still opens without
     * devices.
     */
    private void showFetchError(String msg, int code) {
        if (!AppConstants.tabletMode)
            progressBar.setVisibility(View.GONE);
        AppUtils.dismissProgressDialog();
        String errorMsg = "";
        Logger.verbose(tag, "Device fetching error " + msg);
        if (code == 0) {
            errorMsg = getResources().getString(R.string.not_connected_to_internet);
            showEmptyMessage(getResources().getString(
                    R.string.not_connected_to_internet));
        } else {
            showEmptyMessage(getResources().getString(R.string.error_fetching_devices));
            errorMsg = getResources().getString(R.string.please_try_again_later);
        }
        AppUtils.showToast(this, errorMsg);
        showDeviceScreen();
    }

    /**
     * Swaps in an empty adapter, which also makes the network receiver's empty-list check true so
     * that a later broadcast refetches.
     */
    private void showEmptyMessage(String message) {
        if (deviceSearchLayout != null) {
            deviceSearchLayout.setVisibility(View.GONE);
        }
        if (emptyView != null) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(message);
            emptyView.setTextColor(context.getResources().getColor(
                    R.color.color_ffffff));
        }
        deviceAdapter = new DeviceListAdapter();
        deviceAdapter.setContext(this);
        if (selectedDevicesText != null) {
            selectedDevicesText.setVisibility(View.GONE);
        }
        if (rightDrawerList != null) {
            rightDrawerList.setAdapter(deviceAdapter);
        }
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }

    /**
     * respCode is the request id given to ApiCalls: 0 for logout and 1 for the device list. For
     * logout, errorCode 0 shows a no-connection alert, 1 shows a try-later toast, and other codes
     * only dismiss the progress dialog.
     */
    @Override
    public void handleStringResponse(int respCode, String msg, int errorCode) {
        AppUtils.dismissProgressDialog();
        if (respCode == 0) {
            Logger.verbose(tag, "Logout error " + msg);
            if (errorCode == 0)
                AppUtils.showAlertDialog(this, getResources().getString(R.string.not_connected_to_internet));
            else if (errorCode == 1)
                AppUtils.showToast(this, getResources().getString(R.string.please_try_again_later));
        } else if (respCode == 1) {
            showFetchError(msg, errorCode);
        }
    }

    /**
     * Only the logout request (id 0) is handled. It removes the stored user and login flag, clears
     * the back stack, and then shows login, which also forgets the device selection.
     */
    @Override
    public void handleObjectResponse(int respCode, JSONObject jobject) {
        AppUtils.dismissProgressDialog();
        if (respCode == 0) {
            removePreference("user_info");
            if (!AppConstants.tabletMode) {
                lockDrawer();
            }

            removePreference("login");
            removeFragmentStack();
            showLoginScreen();
        }

    }

    /**
     * On a device list response (id 1), the list is parsed, stored under fullDeviceList and used
     * to build the search adapter. savePreference encodes its argument again, so the stored value
     * is a JSON string that holds the list's JSON. A parse failure is only logged, and the device
     * screen opens either way.
     */
    @Override
    public void handleArrayResponse(int respCode, JSONArray jsonArray) {
        if (respCode == 1) {
            if (!AppConstants.tabletMode)
                progressBar.setVisibility(View.GONE);
            AppUtils.dismissProgressDialog();
            try {
                ItemListParser parser = new ItemListParser();
                allDevices = parser.parseItemList(jsonArray);
                savePreference("fullDeviceList", gson.toJson(allDevices));
                showSearchView();
            } catch (JSONException e) {
                Logger.error(tag,
                        getString(R.string.error_while_parsing_devices) + e.getMessage());
            }
            showDeviceScreen();
        }
    }

    private void hideDevicesButton() {
        if (overlayLayout != null)
            overlayLayout.setVisibility(View.GONE);
        devicesText.setVisibility(View.GONE);
    }

    /**
     * On tablets this only dismisses the popup, and the saving then happens in onDismiss. On
     * phones it closes the drawer and saves and applies the selection here.
     */
    private void applyDeviceSelection() {
        updateOverlayVisibility();
        if (AppConstants.tabletMode) {
            devicePopup.dismiss();
        } else {
            closeDeviceDrawer();
            saveSelectedDevices();
            saveDeviceList(selectedDevices);
            deviceFragment.setSelectedDevices(selectedDevices);
        }
    }

    /**
     * The header is added as not selectable, which is why menu rows start at list position 1. The
     * user name is filled in only when a user is stored.
     */
    private void addNavHeader() {
        if (leftDrawerList != null) {
            ViewGroup headerView = (ViewGroup) getLayoutInflater().inflate(
                    R.layout.nav_header, leftDrawerList, false);
            userNameText = (TextView) headerView.findViewById(R.id.textview_user);
            String userInfo = prefs.getString("user_info", context
                    .getResources().getString(R.string.empty_str));
            if (!userInfo.equalsIgnoreCase(context.getResources().getString(
                    R.string.empty_str))) {
                setUserName(user.getFirstName() + " " + user.getLastName());
            }
            leftDrawerList.addHeaderView(headerView, null, false);
        }

    }

    /**
     * userNameText exists only after addNavHeader has inflated the header.
     */
    public void setUserName(String username) {
        userNameText.setText(username);
    }

    public CheckBox getSelectAllCheckBox() {
        return selectAllCheckBox;
    }

    /**
     * Returns an empty list when nothing is stored or when saveDeviceList wrote an empty string.
     */
    public ArrayList<ItemListModel> getSavedDevices() {
        Gson gson = new Gson();
        ArrayList<ItemListModel> savedDevices = new ArrayList<>();
        String savedLists = prefs.getString("devicelist", "");
        if (!savedLists.isEmpty())
            savedDevices = gson.fromJson(savedLists,
                    new TypeToken<ArrayList<ItemListModel>>() {
                    }.getType());
        return savedDevices;
    }

    /**
     * Dims the label to 0.6 opacity when nothing is selected; for example, 3 selected gives full
     * opacity. The click listener is set again on each call, and a click applies the selection
     * only when it is not empty.
     */
    public void updateSelectedCount(int selectedCount) {
        if (selectedDevicesText.getVisibility() != View.VISIBLE)
            selectedDevicesText.setVisibility(View.VISIBLE);
        selectedDevicesText.setText(context.getResources().getString(
                R.string.selected_devices, selectedCount));
        selectedDevicesText.setTextColor(context.getResources().getColor(
                R.color.color_ffffff));
        selectedDevicesText.setAlpha((float) ((selectedCount == 0) ? 0.6 : 1.0));
        selectedDevicesText.setOnClickListener(this);
    }

    /**
     * Rereads user_info on each call, so a fresh sign-in is picked up. The request id 1 routes the
     * reply to handleArrayResponse or to the id 1 branch of handleStringResponse.
     */
    public void fetchDeviceList() {
        if (!AppConstants.tabletMode)
            progressBar.setVisibility(View.VISIBLE);
        AppUtils.showProgressDialog(context, context.getResources().getString(R.string.loading));
        JSONObject obj = new JSONObject();
        userInfo = prefs.getString("user_info", context.getResources().getString(R.string.empty_str));
        user = new Gson().fromJson(userInfo, UserModel.class);
        try {
            obj.put("SecurityToken", user.getSecurityToken());
        } catch (JSONException e) {
            Logger.error(tag, e.getMessage());
        }
        ApiCalls.getApiArray("devicelist", obj.toString(), this, this, 1);
    }

    @Override
    public void onClick(View v) {
        isLoggingOut = false;
        // isLoggingOut was cleared above, so only the footer case leaves it true for the drawer
        // close that follows.
        switch (v.getId()) {
            case R.id.devices:
                toggleDeviceList();
                break;
            case R.id.footer:
                isLoggingOut = true;
                closeDrawer();
                AppUtils.showProgressDialog(context,
                        context.getString(R.string.loading));
                logOut();
                break;
            case R.id.fullscreen_toggle:
                setFullscreenLayout(!isMenuHidden);
                break;
            case R.id.selectall_check_box:
                boolean isChecked = ((CompoundButton) v).isChecked();
                selectAllDevices(isChecked);
                break;
            case R.id.selected_devices:
                if (deviceAdapter != null) {
                    if (deviceAdapter.getSelectedDevices().size() > 0)
                        applyDeviceSelection();
                }
                break;
            case R.id.view_search_close:
                // Clearing the search restores the full list, then syncs the select-all box: it
                // ends checked only if every device is checked. For example, 5 devices with 4
                // checked leave it unchecked, and an empty list leaves it checked.
                searchEditText.setText(context.getResources().getString(
                        R.string.empty_str));
                deviceAdapter.setDevices(allDevices);
                deviceAdapter.notifyDataSetChanged();
                boolean flag = true;
                for (ItemListModel model : deviceAdapter.getDevices()) {
                    if (!model.isChecked())
                        flag = false;
                }
                getSelectAllCheckBox().setChecked(flag);
                break;
        }
    }

    /**
     * Blanks the stored DashBoardViewInstance value before posting the security token with request
     * id 0. The reply reaches handleObjectResponse on success and handleStringResponse on error.
     */
    private void logOut() {
        String userInfo = prefs.getString("user_info", context
                .getResources().getString(R.string.empty_str));
        UserModel model = new Gson().fromJson(userInfo, UserModel.class);
        JSONObject obj = new JSONObject();
        SharedPreferences.Editor editor = prefs.edit();
        editor.putString("DashBoardViewInstance", "");
        editor.apply();
        try {
            obj.put("SecurityToken", model.getSecurityToken());
        } catch (JSONException e) {
            Logger.error(tag, e.getMessage());
        }
        ApiCalls.getApiObject("logout", obj.toString(), this, this, 0);
    }

    @Override
    public void afterTextChanged(Editable s) {
    }

    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {
    }

    /**
     * Filters allDevices by a case-insensitive substring match on the name and sorts the matches
     * by lowercase name. For example, "tr" over "Truck 2" and "Trailer" gives Trailer, then Truck
     * 2. An empty query shows allDevices in its original, unsorted order and hides the close
     * button.
     */
    @Override
    public void onTextChanged(CharSequence str, int start, int before, int count) {
        ArrayList<ItemListModel> searchedList = new ArrayList<>();
        if (str.length() > 0) {
            searchCloseView.setVisibility(View.VISIBLE);
            for (ItemListModel model : allDevices) {
                if (model.getItemName().toLowerCase()
                        .contains(str.toString().toLowerCase()))
                    searchedList.add(model);
            }
            Collections.sort(searchedList, new Comparator<ItemListModel>() {
                @Override
                public int compare(ItemListModel lhs, ItemListModel rhs) {
                    return lhs.getItemName().toLowerCase()
                            .compareTo(rhs.getItemName().toLowerCase());
                }
            });
        } else {
            searchCloseView.setVisibility(View.GONE);
            searchedList = allDevices;
        }
        if (deviceAdapter != null) {
            deviceAdapter.setDevices(searchedList);
            deviceAdapter.notifyDataSetChanged();
        }
    }

    /**
     * Does nothing without an adapter, so selectedDevices keeps its last value until one exists.
     */
    private void saveSelectedDevices() {
        if (deviceAdapter != null) {
            Logger.verbose("", "Selected devices   "
                    + deviceAdapter.getSelectedDevices().size());
            selectedDevices = deviceAdapter.getSelectedDevices();
            savePreference("selectedDevices", gson.toJson(selectedDevices));
        }
    }

    /**
     * Every value is passed through Gson, so even a String argument is stored as a quoted JSON
     * string.
     */
    public void savePreference(String key, Object objectToSave) {
        SharedPreferences.Editor editor = prefs.edit();
        Gson gson = new Gson();
        String value = gson.toJson(objectToSave);
        editor.putString(key, value);
        editor.apply();
    }

    public void removePreference(String key) {
        SharedPreferences.Editor editor = prefs.edit();
        editor.remove(key);
        editor.apply();
    }

    /**
     * The overlay and the devices label both route clicks to onClick. The left drawer setup also
     * finds the phone's device list.
     */
    private void initViews() {
        drawerListLayout = (RelativeLayout) findViewById(R.id.drawer_list_layout);
        drawerDeviceListLayout = (RelativeLayout) findViewById(R.id.drawer_device_list_layout);
        overlayLayout = (RelativeLayout) findViewById(R.id.overlay_layout);
        devicesText = (TextView) findViewById(R.id.devices);
        overlayLayout.setOnClickListener(this);
        if (devicesText != null)
            devicesText.setOnClickListener(this);
        setupLeftDrawer();
    }

    /**
     * The toolbar must be found before setTitleText and setupToolbar, and the drawer toggle needs
     * both the toolbar and drawerLayout. A signed-out user gets locked drawers and a hidden
     * toolbar until login.
     */
    private void setupPhoneLayout() {
        toolbar = (Toolbar) findViewById(R.id.toolbar);
        setTitleText(getString(R.string.dashboard));
        setupToolbar();

        drawerLayout = (DrawerLayout) findViewById(R.id.drawerLayout);
        setupDrawerToggle();

        if (userInfo
                .equalsIgnoreCase(context.getResources().getString(R.string.empty_str))) {
            lockDrawer();
        } else {
            unlockDrawer();
        }

        deviceSearchLayout = (LinearLayout) findViewById(R.id.device_search_layout);

        selectAllCheckBox = (CheckBox) findViewById(R.id.selectall_check_box);

        searchEditText = (EditText) findViewById(R.id.ed_search_devices);
        searchCloseView = findViewById(R.id.view_search_close);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        selectedDevicesText = (TextView) findViewById(R.id.selected_devices);
        emptyView = (TextView) findViewById(R.id.tv_empty_view);
        // rightDrawerList was found in setupLeftDrawer during initViews.
        rightDrawerList.setEmptyView(emptyView);
        setupPhoneLayoutListeners();
    }

    // The tablet views are only wired up once the activity runs in landscape
    private void setupTabletLayout() {
        if (getRequestedOrientation() == ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE) {
            isMenuHidden = false;
            View fullScreenToggle = findViewById(R.id.fullscreen_toggle);
            menuText = (TextView) findViewById(R.id.menu);
            devicesParentLayout = (RelativeLayout) findViewById(R.id.devices_parent_layout);
            selectedFragNameText = (TextView) findViewById(R.id.selected_frag_name);
            fragContainerParent = (FrameLayout) findViewById(R.id.frag_container_parent);
            // The popup's search, list and empty views replace any same-named views found earlier,
            // so every later list call on a tablet targets the popup.
            setupPopup();
            if (fullScreenToggle != null)
                fullScreenToggle.setOnClickListener(this);
        }
    }

    private void setupToolbar() {
        setSupportActionBar(toolbar);
        if (getSupportActionBar() != null) {
            getSupportActionBar().setDisplayShowHomeEnabled(true);
        }
        getSupportActionBar().setHomeButtonEnabled(true);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);
        getSupportActionBar().setHomeAsUpIndicator(R.drawable.ic_arrow_back);
    }

    private void setupDrawerToggle() {
        ActionBarDrawerToggle mDrawerToggle = new ActionBarDrawerToggle(this,
                drawerLayout, toolbar, R.string.drawer_open,
                R.string.drawer_close);
        mDrawerToggle.setDrawerIndicatorEnabled(true);
        mDrawerToggle.getDrawerArrowDrawable().setColor(getResources().getColor(R.color.toolbar_title_color));
        drawerLayout.setDrawerListener(mDrawerToggle);
        mDrawerToggle.syncState();
    }

    /**
     * Sizes the popup to 500 pixels wide and 45 percent of the screen width high; for example, a
     * 1280-pixel-wide screen gives 576. Being focusable and touchable outside, it dismisses on an
     * outside tap, which runs onDismiss.
     */
    private void setupPopup() {
        devicePopup = new PopupWindow(this);
        LayoutInflater inflater = LayoutInflater.from(this);
        View popupLayout = inflater.inflate(R.layout.device_popup_layout, null);
        devicePopup.setContentView(popupLayout);
        devicePopup.setWidth(500);
        int height = (int) (context.getResources()
                .getDisplayMetrics().widthPixels * .45);
        devicePopup.setHeight(height);
        devicePopup.setBackgroundDrawable(getResources().getDrawable(
                R.drawable.drawable_transparent));
        devicePopup.setOutsideTouchable(true);
        devicePopup.setFocusable(true);
        searchEditText = (EditText) popupLayout.findViewById(R.id.ed_search_devices);
        searchCloseView = popupLayout.findViewById(R.id.view_search_close);
        selectedDevicesText = (TextView) popupLayout
                .findViewById(R.id.selected_devices);
        rightDrawerList = (ListView) popupLayout.findViewById(R.id.right_drawer);
        selectAllCheckBox = (CheckBox) popupLayout
                .findViewById(R.id.selectall_check_box);
        deviceSearchLayout = (LinearLayout) popupLayout
                .findViewById(R.id.device_search_layout);
        emptyView = (TextView) popupLayout.findViewById(R.id.tv_empty_view);
        rightDrawerList.setEmptyView(emptyView);
        setupPopupListeners();
    }

    /**
     * The header is added before setAdapter, which older platform versions require for ListView
     * headers.
     */
    private void setupLeftDrawer() {
        leftDrawerList = (ListView) findViewById(R.id.left_drawer);
        RelativeLayout footer = (RelativeLayout) findViewById(R.id.footer);
        footer.setOnClickListener(this);
        addNavHeader();
        navMenuAdapter = new NavMenuAdapter(this, menuIcons, titles);
        navMenuAdapter.setSelectedPosition(0);
        leftDrawerList.setAdapter(navMenuAdapter);
        leftDrawerList.setOnItemClickListener(drawerItemClickListener);
        rightDrawerList = (ListView) findViewById(R.id.right_drawer);
    }

    private void setupPhoneLayoutListeners() {
        toolbar.setNavigationOnClickListener(navigationClickListener);
        drawerLayout.setDrawerListener(this);
        searchEditText.addTextChangedListener(this);
        searchCloseView.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
    }

    /**
     * Unlike the phone setup, dismissing the popup is what triggers saving, through
     * setOnDismissListener.
     */
    private void setupPopupListeners() {
        searchEditText.addTextChangedListener(this);
        searchCloseView.setOnClickListener(this);
        selectAllCheckBox.setOnClickListener(this);
        devicePopup.setOnDismissListener(this);
        searchEditText.requestFocus();
    }

    /**
     * The overlay shows when no devices are chosen. With an adapter, that means no selected
     * devices and nothing saved. Without an adapter, the overlay shows whenever a dashboard is on
     * screen.
     */
    public void updateOverlayVisibility() {
        if (deviceAdapter != null) {
            if (deviceAdapter.getSelectedDevices().size() <= 0
                    && (getSavedDevices() == null || getSavedDevices().isEmpty())) {
                overlayLayout.setVisibility(View.VISIBLE);
            } else {
                overlayLayout.setVisibility(View.GONE);
            }
        } else {
            if (getCurrentFragment() instanceof DashboardFragment)
                overlayLayout.setVisibility(View.VISIBLE);
            else
                overlayLayout.setVisibility(View.GONE);

        }
    }

    /**
     * Tablet path for saving: the popup closes, its selection is stored under selectedDevices and
     * devicelist, and the list is passed to the dashboard.
     */
    @Override
    public void onDismiss() {
        updateOverlayVisibility();
        saveSelectedDevices();
        saveDeviceList(selectedDevices);
        deviceFragment.setSelectedDevices(selectedDevices);
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
    }

    /**
     * Hides the overlay and any open keyboard while a drawer is open. When the menu drawer is the
     * one opening, the device drawer is closed.
     */
    @Override
    public void onDrawerOpened(View drawerView) {
        if (overlayLayout != null)
            overlayLayout.setVisibility(View.GONE);
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        if (inputMethodManager.isAcceptingText()) {
            inputMethodManager.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(), 0);
        }
        if (drawerView.equals(drawerListLayout))
            closeDeviceDrawer();
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        // Any drawer closing over the dashboard, while the menu is not open, applies the device
        // selection. During logout the dashboard's map is released instead.
        if (getCurrentFragment() instanceof DashboardFragment && !drawerLayout.isDrawerOpen(Gravity.LEFT)
                && !isLoggingOut) {
            updateOverlayVisibility();
            applyDeviceSelection();
        } else if (isLoggingOut && getCurrentFragment() instanceof DashboardFragment) {
            deviceFragment.releaseMap();
        }
    }

    @Override
    public void onBackPressed() {
        // On phones, back closes an open drawer first; on tablets there are no drawers to check.
        if (!AppConstants.tabletMode
                && (drawerLayout.isDrawerOpen(drawerListLayout) || drawerLayout
                .isDrawerOpen(drawerDeviceListLayout))) {
            drawerLayout.closeDrawers();
        } else {
            handleBackNavigation();
        }
    }

    /**
     * In breadcrumb mode, back returns the dashboard to the item stored under /selectedDevices
     * instead of leaving. Otherwise the map is released, the geofence list cache is removed and
     * the default back handling runs. On any screen other than the dashboard, back does nothing.
     */
    private void handleBackNavigation() {
        Fragment currentFragment = getCurrentFragment();
        if (currentFragment instanceof DashboardFragment) {
            DashboardFragment dashboard = (DashboardFragment) currentFragment;
            if (dashboard.isBreadcrumbEnabled()) {
                String selectedGroup = prefs.getString(
                        "/selectedDevices", "");
                ItemListModel group = new Gson().fromJson(selectedGroup,
                        ItemListModel.class);
                dashboard.selectItem(group);
            } else {
                dashboard.releaseMap();
                removePreference("geofenceListData");
                super.onBackPressed();
            }

        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        String language = "en";

        // With a stored language, the base configuration is reset to that language and passed up
        // in place of newConfig, so a device-level locale change does not override the choice.
        // Without one, newConfig is passed up unchanged.
        if (PreferenceManager.getDefaultSharedPreferences(getBaseContext()).getString(
                "language", null) != null) {
            language = PreferenceManager.getDefaultSharedPreferences(getBaseContext())
                    .getString("language", null);

            if (language != null) {
                if (language.equalsIgnoreCase("Español")) {
                    language = "es";
                } else if (language.equalsIgnoreCase("Português")) {
                    language = "pt";
                } else {
                    language = "en";
                }
            }

            Locale locale = new Locale(language);

            Configuration conf = getBaseContext().getResources().getConfiguration();

            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                setLocale(conf, locale);
            } else {
                setLocaleLegacy(conf, locale);
            }

            super.onConfigurationChanged(conf);

        } else {
            super.onConfigurationChanged(newConfig);
        }
    }

    /**
     * Display names map to codes: Español to es, Português to pt, and anything else (or none) to en.
     */
    private void setLanguage(String language) {

        String languageCode = "en";

        if ("Español".equalsIgnoreCase(language)) {
            languageCode = "es";
        } else if ("Português".equalsIgnoreCase(language)) {
            languageCode = "pt";
        } else {
            languageCode = "en";
        }

        Locale locale = new Locale(languageCode);

        Configuration conf = getBaseContext().getResources().getConfiguration();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            setLocale(conf, locale);
        } else {
            setLocaleLegacy(conf, locale);
        }
        // Pushes the updated configuration into the base context's resources, so that resource
        // lookups made after this use the chosen locale.
        getBaseContext().getResources().updateConfiguration(conf,
                getBaseContext().getResources().getDisplayMetrics());
    }
}
