/*
 * Shows tracked items on a Google map in one of two modes, held in breadcrumbEnabled: dashboard
 * mode shows each item's last valid position, and breadcrumb mode shows a trail of position
 * history between two dates. setSelectedDevices supplies the items and rebuilds a horizontal strip
 * of chips and the search suggestions. Tapping a chip, picking a suggestion or calling selectItem
 * changes selectedItem and redraws the map. Requests go through ApiCalls with this fragment as
 * listener, and the request code routes each reply: 2 for position history, 3 for the refresh
 * device list. The map and root view are static, and view state goes to SharedPreferences in
 * onSaveInstanceState, which restoreState reads back in onCreateView and again once the map is
 * ready.
 */
package app.dashboard;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brickhouse.trackview.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.AssignedGeofenceModel;
import com.callara.trackview.models.DashBoardViewInstanceModel;
import com.callara.trackview.models.ItemListModel;
import com.callara.trackview.models.LatLonModel;
import com.callara.trackview.models.PositionHistoryModel;
import com.callara.trackview.models.UserModel;

import app.api.ApiCalls;
import app.callbacks.ResponseListener;
import app.parse.ItemListParser;
import app.parse.PositionHistoryParser;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Locale;
import java.util.WeakHashMap;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * One instance receives every callback it registers for: view clicks, search suggestion picks, API
 * replies, marker taps, popup and dialog dismissal, and the date picker. The shared handler
 * methods tell sources apart by view id or request code.
 */
public class DashboardFragment extends androidx.fragment.app.Fragment implements View.OnClickListener,
        AdapterView.OnItemClickListener, ResponseListener, GoogleMap.OnMarkerClickListener,
        PopupMenu.OnDismissListener, PopupWindow.OnDismissListener, DialogInterface.OnDismissListener,
        com.wdullaer.materialdatetimepicker.date.DatePickerDialog.OnDateSetListener, DialogInterface.OnCancelListener {

    /**
     * Static, so the last inflated layout is shared by every instance of the fragment until its
     * view is destroyed.
     */
    private static View rootView;
    private String TAG = DashboardFragment.class.getSimpleName();
    /**
     * Set to the host activity in onCreate or through bindContext. The code casts it to
     * HomeScreenActivity throughout, so any other context type makes those casts throw.
     */
    private Context context;
    /**
     * Parsed from the user_info preference in onCreate. Its security token is put into every
     * request body.
     */
    private UserModel user;
    /**
     * Items shown as chips. populateItemList sorts this list by name in place, and
     * setSelectedDevices replaces it as a whole.
     */
    private ArrayList<ItemListModel> items;
    /**
     * Names in the same order as the chips. They feed both the search suggestions and the name
     * check in loadPositionHistory, which sends nothing for an item whose name is missing here.
     */
    private ArrayList<String> itemNames;
    /**
     * Item whose position or trail is on the map. updateItemList defaults it to the first sorted
     * item when nothing is selected and clears it when the list is empty. restoreState can also
     * replace it with the copy saved in preferences.
     */
    private ItemListModel selectedItem;
    /**
     * Maps each last-position marker to its item and is filled only by showItemMarker. Weak keys
     * let an entry go once nothing else references its marker.
     */
    private WeakHashMap<com.google.android.gms.maps.model.Marker, ItemListModel> markerItems;
    /**
     * Maps each trail marker to the history point it was drawn for, so onMarkerClick can pass that
     * point's id and time on. It is cleared at the start of each trail draw.
     */
    private HashMap<com.google.android.gms.maps.model.Marker, PositionHistoryModel> markerPositions;

    /**
     * A new instance is made on every marker tap. Tablets show it as a dialog; other devices add
     * it through a transaction without a container.
     */
    MarkerInfoFragment markerInfoFragment;

    /**
     * Created in onCreate only when the activity returns preferences. It parses the user and the
     * saved view state, and onMarkerClick uses it to serialize the last valid position.
     */
    private com.google.gson.Gson jsonParser;

    private ImageView leftArrow, refreshIcon;
    private TextView mapText, satelliteText;
    private LinearLayout mapSwitchLayout;
    /**
     * Last known camera position. The camera-idle listener keeps it current, onSaveInstanceState
     * writes it as breadcrumbCameraPos, and onCreate and restoreState read it back.
     */
    private CameraPosition cameraPosition;

    private AutoCompleteTextView searchInput;
    private RelativeLayout searchButtonLayout, searchLayout, searchClearButton;

    private HorizontalScrollView itemScrollView;
    private LinearLayout itemListLayout;

    private PopupWindow popupWindow;
    private TextView dashboardText, breadcrumbText;

    /**
     * True shows a date-bounded trail instead of the last position. It is read through
     * isBreadcrumbEnabled and written only through setBreadcrumbEnabled.
     */
    private boolean breadcrumbEnabled = false;
    /**
     * Tracks whether the mode popup is open, so togglePopup knows whether to open or close it.
     * Every dismiss path sets it false so the toggle and the icon stay in step.
     */
    private boolean popupShowing = false;

    private LinearLayout dateSelectionLayout;
    private TextView startDateText, endDateText;
    private RelativeLayout leftDateLayout, rightDateLayout;

    /**
     * onClick sets this before opening the picker, and applyDate reads it to learn which end of
     * the range the picked date fills.
     */
    private boolean selectingStartDate = false;
    /**
     * Held in display form: month/day/year, with month and day as two digits. Null or empty means
     * no range has been chosen yet, and loadPositionHistory then fills it from its arguments.
     */
    private String startDate;
    private String endDate;

    /**
     * One listener is shared by every chip. The chip's tag holds its ItemListModel, which
     * populateItemList sets.
     */
    private View.OnClickListener itemClickListener = new View.OnClickListener() {
        @Override
        public void onClick(final View view) {
            // The selection is handed to savePreference before any map work starts.
            selectedItem = (ItemListModel) view.getTag();
            ((HomeScreenActivity) context).savePreference("/selectedDevices", selectedItem);

            highlightItem(selectedItem.getItemId());

            // In breadcrumb mode the trail is reloaded for the new item over the range on screen.
            // Yesterday to today is used only for a date that has not been set.
            if (isBreadcrumbEnabled()) {
                String defaultStartDate = AppUtils.getYesterdayDate(), defaultEndDate = AppUtils.getCurrentDate();
                // startDate is in display form, so it is converted to API form before being passed
                // on.
                if (startDate != null && !startDate.equals("")) {
                    defaultStartDate = AppUtils.convertToApiDate(startDate, context);

                }

                if (endDate != null && !endDate.equals("")) {
                    defaultEndDate = AppUtils.convertToApiDate(endDate, context);
                }

                loadPositionHistory(selectedItem, defaultStartDate, defaultEndDate);
            } else {
                // Dashboard mode only puts the item's last valid position on the map.
                showItemPosition(selectedItem.getItemId());
            }
        }
    };

    //GoogleMap Object
    private static GoogleMap googleMap;

    /**
     * Callers must check googleMap for null first. It is static and is set to null by onStop() and
     * releaseMap(), so it can vanish between a request and its callback.
     */
    private void moveCamera(double lat, double lon, float zoomLevel) {
        // newLatLngZoom centres on the point at the given zoom. Callers use 18 for a single item
        // and 12 for a trail.
        com.google.android.gms.maps.CameraUpdate cameraUpdate = com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(lat, lon), zoomLevel);
        googleMap.moveCamera(cameraUpdate);
    }

    /**
     * Turns the picker's zero-based month into display form. The date is kept only if
     * AppUtils.isDateInRange accepts it against the other end of the range. For example,
     * monthOfYear 0 with dayOfMonth 5 gives 01/05/ followed by the year. An accepted date triggers
     * a new trail load. A refused one shows a toast, and the field is reset from its text view,
     * which still holds the previous date.
     */
    private void applyDate(int year, int monthOfYear, int dayOfMonth) {
        String dayOfMonthText = String.valueOf(dayOfMonth), monthOfYearText = String.valueOf(monthOfYear + 1);
        // Days 1 to 9 get a leading zero. monthOfYear below 9 means months 1 to 9 after the +1,
        // which are padded too, while monthOfYear 9 to 11 gives 10 to 12 unpadded.
        if (dayOfMonth <= 9) {
            dayOfMonthText = "0" + dayOfMonth;
        }

        if (monthOfYear < 9) {
            monthOfYearText = "0" + (monthOfYear + 1);
        }

        if (selectingStartDate) {
            startDate = monthOfYearText + "/" + dayOfMonthText + "/" + year;

            // The new start is checked against the current end. The third argument tells the check
            // which end changed.
            if (AppUtils.isDateInRange(startDate, endDate, selectingStartDate)) {
                setStartDate(startDate);
                loadSelectedDateRange();
            } else {
                AppUtils.showToast(context, context.getString(R.string.start_date_should_be_greater));
                startDate = startDateText.getText().toString(); // a refused date is not kept for the next load
            }
        } else {
            endDate = monthOfYearText + "/" + dayOfMonthText + "/" + year;

            if (AppUtils.isDateInRange(startDate, endDate, selectingStartDate)) {
                setEndDate(endDate);
                loadSelectedDateRange();
            } else {
                AppUtils.showToast(context, context.getString(R.string.end_date_should_be_greater));
                endDate = endDateText.getText().toString();
            }
        }

        // showDatePicker hid the date bar when the picker opened, so the bar is shown again
        // whatever the outcome.
        setDateSelectionVisible(true);
    }

    /**
     * Opens the mode popup under the arrow icon. It is focusable, with a transparent background
     * and outside touches enabled, so a tap elsewhere closes it and calls onDismiss().
     */
    private void showPopup(View iconView, View popupSrcView) {
        popupWindow = new PopupWindow(popupSrcView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);

        popupWindow.setContentView(popupSrcView);
        popupWindow.setFocusable(true);

        popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

        // Allows us to detect touch that is outside popup screen
        popupWindow.setOutsideTouchable(true);
        popupWindow.setOnDismissListener(this);

        if (AppConstants.tabletMode) {
            Logger.verbose(TAG, "position " + (int) (iconView.getX() + iconView.getWidth()) + ", " + (int) (iconView.getY() + iconView.getHeight()));
        }

        // Both offsets come from the icon's own position. x is its left edge plus 10 px, and y is
        // its top times -5.5, so an icon at y 20 lifts the popup 110 px above the normal drop-down
        // spot.
        popupWindow.showAsDropDown(iconView, (int) (iconView.getX() + 10), (int) (iconView.getY() * -5.5));
    }

    /**
     * Takes dates in API form, shows them in the date bar and requests the item's trail with
     * request code 2. Date fields that are already set keep their values; only null or empty ones
     * are filled from the arguments through AppUtils.convertDateFormat. One request goes out for
     * each entry in itemNames equal to the item's name, ignoring case. With no match nothing is
     * sent, but the dates and the title still change.
     */
    private void loadPositionHistory(ItemListModel item, String startDateStr, String endDateStr) {
        String tempStartDate = startDate;
        if (tempStartDate == null || tempStartDate.equals("")) {
            tempStartDate = AppUtils.convertDateFormat(startDateStr);
        } else {
            tempStartDate = startDate;
        }

        setStartDate(tempStartDate);

        String tempEndDate = endDate;
        if (tempEndDate == null || tempEndDate.equals("")) {
            tempEndDate = AppUtils.convertDateFormat(endDateStr);
        } else {
            tempEndDate = endDate;
        }

        setEndDate(tempEndDate);

        ((HomeScreenActivity) getActivity()).setTitleText(getActivity().getString(R.string.breadcrumbs));

        for (String name : itemNames) {
            if (name.equalsIgnoreCase(item.getItemName())) {
                JSONObject request = new JSONObject();
                try {
                    request.put("SecurityToken", user.getSecurityToken());
                    // Each date is parsed with dateTimeFormat and a boundary flag, true for the
                    // start and false for the end, then formatted back with dateTimeFormat for the
                    // body.
                    request.put("StartDate", new SimpleDateFormat(AppUtils.dateTimeFormat).format(AppUtils.parseDateBoundary(startDateStr, true, AppUtils.dateTimeFormat)));
                    request.put("EndDate", new SimpleDateFormat(AppUtils.dateTimeFormat).format(AppUtils.parseDateBoundary(endDateStr, false, AppUtils.dateTimeFormat)));
                    request.put("ItemId", item.getItemId());

                } catch (JSONException e) {
                    // A JSON failure is only logged, so the request still goes out with whatever
                    // fields were put before it.
                    Logger.error(TAG, e.getMessage());
                }
                // handleArrayResponse or handleStringResponse closes this dialog when the reply
                // arrives.
                AppUtils.showProgressDialog(context, context.getString(R.string.loading));
                ApiCalls.getApiArray("positionHistory", request.toString(), this, context, 2);
            }
        }
    }

    /**
     * Replaces everything on the map with one default pin and zooms to 18. It is used for search
     * picks and, unlike showItemMarker, adds nothing to markerItems.
     */
    private void showPositionMarker(Double latitude, Double longitude) {
        if (googleMap != null) {
            googleMap.clear();

            LatLng latLng = new LatLng(latitude, longitude);
            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();

            options.position(latLng);
            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.navigation_pin));

            googleMap.addMarker(options);

            moveCamera(latitude, longitude, 18);
            googleMap.setOnMarkerClickListener(this);
        }
    }

    /**
     * Styles the chip at index as selected if its label matches the name, ignoring case, and as
     * unselected otherwise. Each chip is a LinearLayout whose child 0 is the label and child 1 the
     * underline.
     */
    private void highlightItemByName(String selectedItemName, int index) {
        LinearLayout parent = (LinearLayout) itemListLayout.getChildAt(index);
        TextView textView = (TextView) parent.getChildAt(0);
        View separator = parent.getChildAt(1);

        if (selectedItemName.equalsIgnoreCase(textView.getText().toString())) {
            int scrollPos = parent.getLeft();
            separator.setVisibility(View.VISIBLE);
            textView.setTextColor(getResources().getColor(R.color.color_ffffff));
            // Scrolls so the chosen chip sits one and a half chip widths from the strip's left
            // edge. A chip at left 400 px and 100 px wide scrolls the strip to 250.
            itemScrollView.scrollTo(scrollPos - (int) (1.5 * parent.getWidth()), 0);
        } else {
            separator.setVisibility(View.INVISIBLE);
            textView.setTextColor(getResources().getColor(R.color.color_76839f));
        }
    }

    /**
     * Parses a history array and draws it as a trail. It handles both fresh replies and the copy
     * the activity caches. Only a non-empty result is cached and drawn; an empty one clears the
     * map and shows a toast.
     */
    private void handlePositionHistory(JSONArray array) {
        if (array == null) return; // nothing cached
        try {
            // The date bar is shown before parsing, so it returns even if parsing throws.
            setDateSelectionVisible(true);

            PositionHistoryParser parser = new PositionHistoryParser();

            ArrayList<PositionHistoryModel> positionList = parser.parsePositionHistory(array);

            if (positionList.size() > 0) {
                ((HomeScreenActivity) context).cachePositionHistory(array);
                drawPositionHistory(positionList);
            } else {
                if (googleMap != null) {
                    googleMap.clear();
                }

                AppUtils.showToast(context, context.getResources().getString(R.string.position_history_not_found));

            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Opens the date picker on the date in the tapped text view, which must read month/day/year.
     * For 03/07/ followed by a year, the picker opens on month index 2, day 7. Text that does not
     * split into three slash-separated numbers makes the parse throw.
     */
    private void showDatePicker(final View view) {
        // Disable Date Selection till close dialog
        setDateSelectionVisible(false);

        String dateString = ((TextView) view).getText().toString();
        String[] dateSplitString = dateString.split("/");

        com.wdullaer.materialdatetimepicker.date.DatePickerDialog newDatePicker = com.wdullaer.materialdatetimepicker.date.DatePickerDialog.newInstance(this,
                Integer.parseInt(dateSplitString[2]), Integer.parseInt(dateSplitString[0]) - 1, Integer.parseInt(dateSplitString[1]));

        newDatePicker.setAccentColor(androidx.core.content.ContextCompat.getColor(getContext(), R.color.datepicker_color));
        newDatePicker.setVersion(AppConstants.tabletMode ? com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_1
                : com.wdullaer.materialdatetimepicker.date.DatePickerDialog.Version.VERSION_2);
        // Dismissing the picker calls onDismiss(DialogInterface), which shows the date bar again.
        newDatePicker.setOnDismissListener(this);

        // The title is chosen from the text view's id, so only start_date and end_date get one.
        switch (view.getId()) {
            case R.id.start_date:
                newDatePicker.setTitle(context.getString(R.string.select_start_date));
                break;
            case R.id.end_date:
                newDatePicker.setTitle(context.getString(R.string.select_end_date));
                break;
        }

        // The picker and the JVM default locale are both set to the app's configured locale, which
        // also changes default formatting elsewhere in the process.
        Locale appLocale = getResources().getConfiguration().locale;

        Locale.setDefault(appLocale);
        newDatePicker.setLocale(appLocale);
        newDatePicker.show(getActivity().getSupportFragmentManager(), com.wdullaer.materialdatetimepicker.date.DatePickerDialog.class.getName());
    }

    /**
     * A pin image takes priority over an item image, and relative paths get the tracker host
     * prefixed. The marker is added only once its image loads, scaled to 60 x 60 px, or with the
     * default pin when the load fails. With no image at all, the default pin is added at once.
     */
    private void showItemMarker(final ItemListModel item) {
        // Callers check that the position and both coordinates are non-null; this method reads
        // them without checking.
        final LatLonModel position = item.getLastValidPos();
        final Double latitude = position.getLatitude();
        final Double longitude = position.getLongitude();

        if (googleMap != null) {
            // Clearing the map removes its markers, so markerItems is cleared too and keeps only
            // live markers.
            googleMap.clear();
            markerItems.clear();

            final com.google.android.gms.maps.model.MarkerOptions markerOptions = new com.google.android.gms.maps.model.MarkerOptions();
            markerOptions.position(new LatLng(latitude, longitude));

            if (item.getPinImg() != null && !item.getPinImg().equals("")) {
                String url = item.getPinImg();

                // A path that does not start with http is taken as relative to
                // AppConstants.imageHost.
                if (!url.startsWith("http")) {
                    url = AppConstants.imageHost + url;
                }

                // Glide loads asynchronously, so the map may be gone by the time a callback runs.
                // Each callback therefore checks googleMap again before adding the marker.
                com.bumptech.glide.Glide.with(getActivity())
                        .load(url)
                        .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                // The cast assumes the loaded image arrives as a BitmapDrawable.
                                Bitmap source = ((BitmapDrawable) resource).getBitmap();
                                if (googleMap != null) {
                                    // Scaling to 60 x 60 px with filtering gives every marker the
                                    // same size whatever the source image.
                                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(source, 60, 60, true)));
                                    com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);
                                    markerItems.put(marker, item);

                                    moveCamera(latitude, longitude, 18);
                                    googleMap.setOnMarkerClickListener(DashboardFragment.this);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                if (googleMap != null) {
                                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.navigation_pin));
                                    com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);
                                    markerItems.put(marker, item);

                                    moveCamera(latitude, longitude, 18);
                                    googleMap.setOnMarkerClickListener(DashboardFragment.this);
                                }
                            }
                            @Override public void onLoadCleared(Drawable placeholder) { }
                        });
            } else if (item.getItemImg() != null && !item.getItemImg().equals("")) {
                String url = item.getItemImg();

                if (!url.startsWith("http")) {
                    url = AppConstants.imageHost + url;
                }

                com.bumptech.glide.Glide.with(getActivity())
                        .load(url)
                        .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                            @Override
                            public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                Bitmap source = ((BitmapDrawable) resource).getBitmap();
                                if (googleMap != null) {
                                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(source, 60, 60, true)));
                                    com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);
                                    markerItems.put(marker, item);

                                    moveCamera(latitude, longitude, 18);
                                    googleMap.setOnMarkerClickListener(DashboardFragment.this);
                                }
                            }

                            @Override
                            public void onLoadFailed(Drawable errorDrawable) {
                                super.onLoadFailed(errorDrawable);
                                if (googleMap != null) {
                                    markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.navigation_pin));
                                    com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);
                                    markerItems.put(marker, item);

                                    moveCamera(latitude, longitude, 18);
                                    googleMap.setOnMarkerClickListener(DashboardFragment.this);
                                }
                            }
                            @Override public void onLoadCleared(Drawable placeholder) { }
                        });
            } else {
                markerOptions.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.navigation_pin));
                com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(markerOptions);
                markerItems.put(marker, item);

                moveCamera(latitude, longitude, 18);
                googleMap.setOnMarkerClickListener(this);
            }
        }
    }

    /**
     * Updates the end-date label and the field together.
     */
    private void setEndDate(String endDate) {
        endDateText.setText(endDate);
        this.endDate = endDate;
    }

    /**
     * Redraws the map as a red polyline through every point in list order. Each point with a pin
     * or item image also gets a marker. The line and the camera move happen at once, while markers
     * appear later as their images load, with the default pin used if a load fails. Points with no
     * image get no marker, and their actual date is logged. The camera centres on the first point
     * at zoom 12, so the list must not be empty, which handlePositionHistory ensures.
     */
    private void drawPositionHistory(final ArrayList<PositionHistoryModel> positionList) {
        final ArrayList<LatLng> shapePoints = new ArrayList<>();

        PolylineOptions polylineOptions = new PolylineOptions();

        if (googleMap != null) {
            googleMap.clear();
        }

        // Old trail markers are forgotten even when the map is null, so a later tap cannot resolve
        // to a point from a previous trail.
        markerPositions.clear();

        for (final PositionHistoryModel point : positionList) {
            final LatLng latLng = new LatLng(point.getLatitude(), point.getLongitude());
            shapePoints.add(latLng);

            // Make sure google map is NOT null before proceeding
            if (googleMap != null) {

                String url = null;

                if (point.getPinImage() != null && !point.getPinImage().isEmpty()) {
                    url = point.getPinImage();
                } else if (point.getItemImage() != null && !point.getItemImage().isEmpty()) {
                    url = point.getItemImage();
                } else {
                    Logger.error("DevTrace", point.getActualDate());
                }

                if (!TextUtils.isEmpty(url)) {

                    // Glide needs the activity, so while the fragment is detached the marker is
                    // skipped and the point only joins the line.
                    if (getActivity() != null) {
                        if (!url.startsWith("http")) {
                            url = AppConstants.imageHost + url;
                        }

                        com.bumptech.glide.Glide.with(getActivity())
                                .load(url)
                                .into(new com.bumptech.glide.request.target.CustomTarget<Drawable>() {
                                    @Override
                                    public void onResourceReady(Drawable resource, com.bumptech.glide.request.transition.Transition<? super Drawable> transition) {
                                        Bitmap source = ((BitmapDrawable) resource).getBitmap();
                                        if (googleMap != null) {
                                            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();

                                            options.position(latLng);
                                            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromBitmap(Bitmap.createScaledBitmap(source, 60, 60, true)));

                                            com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(options);

                                            googleMap.setOnMarkerClickListener(DashboardFragment.this);
                                            // A marker and its point are stored only when its
                                            // image arrives, so a tap before then finds no history
                                            // point.
                                            markerPositions.put(marker, point);
                                        }
                                    }

                                    @Override
                                    public void onLoadFailed(Drawable errorDrawable) {
                                        super.onLoadFailed(errorDrawable);
                                        if (googleMap != null) {
                                            com.google.android.gms.maps.model.MarkerOptions options = new com.google.android.gms.maps.model.MarkerOptions();

                                            options.position(latLng);
                                            options.icon(com.google.android.gms.maps.model.BitmapDescriptorFactory.fromResource(R.drawable.navigation_pin));

                                            com.google.android.gms.maps.model.Marker marker = googleMap.addMarker(options);

                                            googleMap.setOnMarkerClickListener(DashboardFragment.this);
                                            markerPositions.put(marker, point);
                                        }
                                    }
                                    @Override public void onLoadCleared(Drawable placeholder) { }
                                });
                    }
                }
            }
        }

        // The line is built from every point, including points that got no marker.
        polylineOptions.addAll(shapePoints);
        polylineOptions.width(8.0F);
        polylineOptions.color(this.context.getResources().getColor(android.R.color.holo_red_dark));

        if (googleMap != null) {
            googleMap.addPolyline(polylineOptions);
            moveCamera(positionList.get(0).getLatitude(), positionList.get(0).getLongitude(), 12);
        }
    }

    /**
     * Handles the refresh reply (code 3), using only the entry whose id equals selectedItem's. If
     * its lastReported text equals the stored one, ignoring case, a toast says the location is
     * current. Otherwise the new report time and position are copied onto selectedItem, and in
     * dashboard mode with a full position the marker is redrawn. The items list and chips are not
     * rebuilt here.
     */
    private void handleDeviceList(JSONArray response) {
        try {
            ItemListParser parser = new ItemListParser();
            ArrayList<ItemListModel> items = parser.parseItemList(response);

            for (ItemListModel item : items) {
                if (selectedItem != null && item.getItemId() == selectedItem.getItemId()) {
                    // StringUtils.equalsIgnoreCase treats two nulls as equal, so an item that has
                    // never reported gets the up-to-date toast.
                    if (org.apache.commons.lang3.StringUtils.equalsIgnoreCase(item.getLastReported(), selectedItem.getLastReported())) {
                        AppUtils.showToast(context, context.getString(R.string.location_uptodate));
                    } else {
                        // The selected item takes the new report, so the next refresh compares
                        // against it.
                        selectedItem.setLastReported(item.getLastReported());
                        selectedItem.setLastValidPos(item.getLastValidPos());
                        LatLonModel position = item.getLastValidPos();
                        if (!isBreadcrumbEnabled() && position != null && position.getLatitude() != null && position.getLongitude() != null) {
                            showItemMarker(item);
                        }
                    }
                }
            }
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }
    }

    /**
     * Finds every view this fragment uses in the given root, including the date bar, and then
     * wires the click listeners. It must run before any method that touches these fields.
     */
    private void bindViews(View view) {
        //Bind All Views references
        leftArrow = (ImageView) view.findViewById(R.id.iv_left_arrow);
        mapSwitchLayout = (LinearLayout) view.findViewById(R.id.ll_map_switch);
        mapText = (TextView) view.findViewById(R.id.tv_map);
        satelliteText = (TextView) view.findViewById(R.id.tv_satellite);
        refreshIcon = (ImageView) view.findViewById(R.id.iv_refresh);

        itemScrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_geofences);
        itemListLayout = (LinearLayout) view.findViewById(R.id.ll_geofence_list);

        searchButtonLayout = (RelativeLayout) view.findViewById(R.id.rl_search_btn);
        searchLayout = (RelativeLayout) view.findViewById(R.id.rl_search_layout);
        searchInput = (AutoCompleteTextView) view.findViewById(R.id.tv_search);
        searchClearButton = (RelativeLayout) view.findViewById(R.id.search_clear);

        searchInput.setThreshold(1); //will start working from first character
        bindDateViews(view);
        setListeners();
    }

    /**
     * Updates the start-date label and the field together.
     */
    private void setStartDate(String startDate) {
        startDateText.setText(startDate);
        this.startDate = startDate;
    }

    /**
     * Marks the chip whose tagged item has the given id as selected. Every other chip gets its
     * colour, underline and compound drawables reset. Matching is by id from each chip's tag, not
     * by label.
     */
    private void highlightItem(int itemId) {
        for (int i = 0; i < itemListLayout.getChildCount(); i++) {
            LinearLayout itemChip = (LinearLayout) itemListLayout.getChildAt(i);
            TextView textView = (TextView) itemChip.getChildAt(0);
            View separator = itemChip.getChildAt(1);
            ItemListModel item = (ItemListModel) itemChip.getTag();

            if (itemId == item.getItemId()) {
                textView.setTextColor(context.getResources().getColor(R.color.color_ffffff));
                separator.setVisibility(View.VISIBLE);
            } else {
                separator.setVisibility(View.INVISIBLE);
                textView.setTextColor(context.getResources().getColor(R.color.color_76839f));
                textView.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
            }
        }
    }

    /**
     * Binds the date bar. The left and right layouts get listeners only while the bar is visible,
     * through setDateSelectionVisible.
     */
    private void bindDateViews(final View view) {
        dateSelectionLayout = (LinearLayout) view.findViewById(R.id.date_selection_layout);
        leftDateLayout = (RelativeLayout) view.findViewById(R.id.left_date_layout);
        rightDateLayout = (RelativeLayout) view.findViewById(R.id.right_date_layout);
        startDateText = (TextView) view.findViewById(R.id.start_date);
        endDateText = (TextView) view.findViewById(R.id.end_date);
    }

    /**
     * In dashboard mode it hides the date bar and shows each item with the given id. An item whose
     * position lacks a coordinate gets a toast and a cleared map instead. In breadcrumb mode it
     * ignores itemId and reloads the trail of selectedItem.
     */
    private void showItemPosition(int itemId) {
        if (!isBreadcrumbEnabled()) {
            setDateSelectionVisible(false);
            for (ItemListModel item : items) {
                if (item.getItemId() == itemId) {
                    LatLonModel position = item.getLastValidPos();
                    if (position != null && position.getLatitude() != null && position.getLongitude() != null) {
                        showItemMarker(item);
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.no_position_avaliable));
                        if (googleMap != null) {
                            googleMap.clear();
                        }
                    }
                }
            }
        } else {
            reloadSelectedItem();
        }
    }

    /**
     * Builds the mode popup anew each time and shows only the entry for the other mode. In
     * dashboard mode the breadcrumb entry is shown in black and clickable. In breadcrumb mode that
     * entry is hidden and unhooked, and the dashboard entry is shown.
     */
    private void showBreadcrumbPopup(View view) {
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View popupSrcView = layoutInflater.inflate(R.layout.popup_layout, null); // inflate popup layout

        breadcrumbText = (TextView) popupSrcView.findViewById(R.id.breadcrumb);
        dashboardText = (TextView) popupSrcView.findViewById(R.id.dashboard);

        dashboardText.setOnClickListener(this);

        if (!isBreadcrumbEnabled()) {
            breadcrumbText.setVisibility(View.VISIBLE);
            dashboardText.setVisibility(View.GONE);

            breadcrumbText.setTextColor(context.getResources().getColor(R.color.color_000000));
            breadcrumbText.setOnClickListener(this);
        } else {
            breadcrumbText.setVisibility(View.GONE);
            dashboardText.setVisibility(View.VISIBLE);

            breadcrumbText.setTextColor(context.getResources().getColor(R.color.color_aeb5c6));
            breadcrumbText.setOnClickListener(null);
        }

        showPopup(view, popupSrcView);
    }

    /**
     * Opens or closes the popup and swaps the arrow icon's background between the arrow and the
     * close image.
     */
    private void togglePopup(View view) {
        if (popupShowing) {
            popupShowing = false;
            // The flag is cleared before dismissing, so the dismiss listener finds the popup
            // already closed.
            popupWindow.dismiss();

            view.setBackgroundResource(R.drawable.arrow_icon);
        } else {
            popupShowing = true;
            showBreadcrumbPopup(view);
            view.setBackgroundResource(R.drawable.close_icon);
        }
    }

    private void setBreadcrumbEnabled(boolean isBreadcrumbEnabled) {
        this.breadcrumbEnabled = isBreadcrumbEnabled;
    }

    /**
     * Toggle visibility of date selection layout and applies click listeners
     */
    private void setDateSelectionVisible(boolean isVisible) {
        if (isVisible) {
            dateSelectionLayout.setVisibility(View.VISIBLE);
            leftDateLayout.setOnClickListener(this);
            rightDateLayout.setOnClickListener(this);
        } else {
            dateSelectionLayout.setVisibility(View.GONE);
            // With the listeners removed while the bar is hidden, a second picker cannot be opened
            // while one is up.
            leftDateLayout.setOnClickListener(null);
            rightDateLayout.setOnClickListener(null);
        }
    }

    /**
     * Sorts items by name in place, ignoring case, then appends one chip per item to the strip and
     * its name to itemNames. It appends without clearing, so callers reset both first, as
     * updateItemList does.
     */
    private void populateItemList() {
        Collections.sort(items, new Comparator<ItemListModel>() {
            @Override
            public int compare(ItemListModel item1, final ItemListModel item2) {
                return item1.getItemName().compareToIgnoreCase(item2.getItemName());
            }
        });

        for (int i = 0; i < items.size(); i++) {
            ItemListModel item = items.get(i);

            // Inflate an entry from xml
            View itemView = LayoutInflater.from(context).inflate(R.layout.horizontalscrollview_item, itemListLayout, false);
            LinearLayout parent = (LinearLayout) itemView.findViewById(R.id.scroll_item_parent);
            TextView textView = (TextView) itemView.findViewById(R.id.text);

            // Tag the parent of scrollItem with our item
            parent.setTag(item);
            textView.setText(item.getItemName());

            // The click listener reads the item back from the view's tag
            parent.setOnClickListener(itemClickListener);

            if (itemListLayout != null) {
                itemListLayout.addView(itemView); // Add xml to horizontal scroll view list
            }
            itemNames.add(item.getItemName()); // Need this for autocomplete suggestions
        }
    }

    /**
     * Runs once the map is ready. It restores the saved mode and selection and, in dashboard mode,
     * shows the selected item's last position. It then draws any trail the activity has cached and
     * tells the activity the trail was shown.
     */
    private void refreshDashboard() {
        restoreState();

        // In trail mode the cached trail below is drawn instead of the last position.
        if (selectedItem != null && !isBreadcrumbEnabled()) {
            LatLonModel position = selectedItem.getLastValidPos();
            if (position != null && position.getLatitude() != null && position.getLongitude() != null)
                showItemMarker(selectedItem);
        }

        // handlePositionHistory returns at once when nothing is cached.
        handlePositionHistory(((HomeScreenActivity) getActivity()).getCachedPositionHistory());
        ((HomeScreenActivity) getActivity()).onPositionHistoryShown();
    }

    /**
     * Requests the device list with only the security token. The reply comes back as code 3 to
     * handleDeviceList, and a failure goes to handleStringResponse.
     */
    private void requestDeviceList() {
        AppUtils.showProgressDialog(context, context.getString(R.string.refreshing));

        JSONObject request = new JSONObject();
        try {
            request.put("SecurityToken", user.getSecurityToken());
        } catch (JSONException e) {
            Logger.error(TAG, e.getMessage());
        }

        ApiCalls.getApiArray("devicelist", request.toString(), this, context, 3);
    }

    /**
     * Rebuilds the chip strip and search suggestions from items. With items present, it selects
     * the first sorted item if nothing is selected and shows it. With no items, it clears the
     * saved view state, resets the dates to yesterday and today, clears the selection and the map,
     * and asks the activity to update its overlay. Nothing happens before bindViews has set
     * itemListLayout.
     */
    private void updateItemList() {
        if (itemListLayout != null) {
            if (itemListLayout.getChildCount() > 0) {
                itemListLayout.removeAllViews(); // clear existing listView Items
            }

            if (items != null && items.size() > 0) {
                // A fresh list is needed each time, since populateItemList only appends to it.
                itemNames = new ArrayList<>(); // Initialize empty
                populateItemList();

                if (searchInput != null) {
                    ArrayAdapter<String> autoCompleteAdapter = new ArrayAdapter<>(context,
                            android.R.layout.simple_list_item_1, itemNames);

                    // set the adapter to get the filtered list in real time
                    searchInput.setAdapter(autoCompleteAdapter);
                }

                // selectedItem may still hold an item from an earlier list. Only its id is used
                // below.
                if (selectedItem == null) {
                    selectedItem = items.get(0);
                }

                highlightItem(selectedItem.getItemId());
                showItemPosition(selectedItem.getItemId());
            } else {
                ((HomeScreenActivity) context).updateOverlayVisibility();

                SharedPreferences.Editor editor = ((HomeScreenActivity) getActivity()).getPrefs().edit();
                editor.putString("DashBoardViewInstance", "");
                editor.apply();

                startDate = AppUtils.getYesterdayDate();
                endDate = AppUtils.getCurrentDate();

                setStartDate(startDate);
                setEndDate(endDate);

                selectedItem = null;
                if (googleMap != null) {
                    googleMap.clear();
                }
            }
        }
    }

    /**
     * Loads the selected item's trail: from yesterday to today when both dates are null, otherwise
     * over the dates on screen. With no selection it does nothing.
     */
    private void reloadSelectedItem() {
        if (selectedItem != null) {
            ((HomeScreenActivity) context).savePreference("/selectedDevices", selectedItem);
            // Only both dates being null counts as unset. With just one null, both values still go
            // to loadSelectedDateRange.
            if (startDate == null && endDate == null) {
                loadPositionHistory(selectedItem, AppUtils.getYesterdayDate(), AppUtils.getCurrentDate());
            } else {
                loadSelectedDateRange();
            }
        }
    }

    /**
     * Empties and hides the search box, shows the search button and the chip strip again, and
     * hides the keyboard.
     */
    private void resetSearch() {
        searchInput.setText(context.getResources().getString(R.string.empty_str));

        searchButtonLayout.setVisibility(View.VISIBLE);
        searchLayout.setVisibility(View.GONE);
        itemScrollView.setVisibility(View.VISIBLE);

        AppUtils.hideKeyboard(context, searchInput);
    }

    /**
     * Cancelling the date picker shows the date bar again, as dismissing does.
     */
    @Override
    public void onCancel(DialogInterface dialog) {
        setDateSelectionVisible(true);
    }

    @Override
    public void onClick(View v) {
        // Clicks are routed by view id. Each date layout passes its child 1, the date text view,
        // to the picker.
        switch (v.getId()) {
            case R.id.tv_satellite:
                showSatelliteMap();
                break;
            case R.id.tv_map:
                showNormalMap();
                break;
            case R.id.right_date_layout:
                selectingStartDate = false;
                showDatePicker(((RelativeLayout) v).getChildAt(1));
                break;
            case R.id.left_date_layout:
                selectingStartDate = true;
                showDatePicker(((RelativeLayout) v).getChildAt(1));
                break;
            case R.id.iv_left_arrow:
                togglePopup(v);
                break;
            // Switching to breadcrumb mode nulls both dates first, so reloadSelectedItem falls
            // back to yesterday to today.
            case R.id.breadcrumb:
                breadcrumbText.setVisibility(View.GONE);
                dashboardText.setVisibility(View.VISIBLE);
                setBreadcrumbEnabled(true);

                startDate = null;
                endDate = null;

                popupShowing = false; // save state before dismiss called
                popupWindow.dismiss();

                reloadSelectedItem();
                break;
            // Switching back to dashboard mode hides the date bar and shows the last position
            // stored in items for the selected id, not the one on selectedItem.
            case R.id.dashboard:
                breadcrumbText.setVisibility(View.VISIBLE);
                dashboardText.setVisibility(View.GONE);

                popupShowing = false; // save state before dismiss called
                popupWindow.dismiss();

                setBreadcrumbEnabled(false);
                setDateSelectionVisible(false);

                ((HomeScreenActivity) getActivity()).setTitleText(getActivity().getString(R.string.dashboard));

                for (ItemListModel item : items) {
                    if (item.getItemId() == selectedItem.getItemId()) {
                        LatLonModel position = item.getLastValidPos();
                        if (position != null && position.getLatitude() != null && position.getLongitude() != null) {
                            showItemMarker(item);
                        } else {
                            AppUtils.showToast(context, context.getString(R.string.no_position_avaliable));
                            if (googleMap != null) {
                                googleMap.clear();
                            }
                        }
                    }
                }
                break;
            case R.id.iv_refresh:
                requestDeviceList();
                break;
            case R.id.rl_search_btn:
                showSearch();
                break;
            case R.id.search_clear:
                resetSearch();
                break;
        }
    }

    /**
     * Handles PopupWindow dismissal, including outside taps. It resets the flag and puts the arrow
     * icon back.
     */
    @Override
    public void onDismiss() {
        popupShowing = false;
        popupWindow.dismiss();

        leftArrow.setBackgroundResource(R.drawable.arrow_icon);
    }

    /**
     * Runs for the date picker opened in showDatePicker and shows the bar that was hidden while it
     * was open.
     */
    @Override
    public void onDismiss(DialogInterface dialog) {
        setDateSelectionVisible(true);
    }

    /**
     * The PopupMenu variant resets the flag and the icon, like onDismiss().
     */
    @Override
    public void onDismiss(PopupMenu menu) {
        popupShowing = false;
        leftArrow.setBackgroundResource(R.drawable.arrow_icon);
    }

    /**
     * Handles a picked search suggestion. It closes the search, selects the first item whose name
     * equals the picked text, ignoring case, and shows that item's trail or last position. All
     * chips are then restyled by name rather than id.
     */
    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        resetSearch();

        String selectedItemName = ((TextView) view).getText().toString();

        for (int i = 0; i < items.size(); i++) {
            ItemListModel item = items.get(i);

            if (item.getItemName().equalsIgnoreCase(selectedItemName)) {

                selectedItem = item;

                if (isBreadcrumbEnabled()) {
                    // The dates on screen are parsed with dateFormat and re-formatted with
                    // dateTimeFormat, the form that loadPositionHistory parses back.
                    loadPositionHistory(item, new SimpleDateFormat(AppUtils.dateTimeFormat).format(AppUtils.parseDateBoundary(startDate, true, AppUtils.dateFormat)),
                            new SimpleDateFormat(AppUtils.dateTimeFormat).format(AppUtils.parseDateBoundary(endDate, false, AppUtils.dateFormat)));
                } else {
                    LatLonModel lastValidPos = item.getLastValidPos();

                    if (lastValidPos != null && lastValidPos.getLatitude() != null && lastValidPos.getLongitude() != null) {
                        // Unlike the chip path, this uses showPositionMarker: a plain default pin
                        // with no item image and no markerItems entry.
                        showPositionMarker(lastValidPos.getLatitude(), lastValidPos.getLongitude());
                    } else {
                        AppUtils.showToast(context, context.getString(R.string.no_position_avaliable));
                        if (googleMap != null) {
                            googleMap.clear();
                        }
                    }
                }
                break;
            }
        }

        for (int i = 0; i < itemListLayout.getChildCount(); i++) {
            highlightItemByName(selectedItemName, i);
        }
    }

    /**
     * The date layouts are left out here because setDateSelectionVisible adds and removes their
     * listeners.
     */
    private void setListeners() {
        searchButtonLayout.setOnClickListener(this);
        searchClearButton.setOnClickListener(this);
        searchInput.setOnItemClickListener(this);
        leftArrow.setOnClickListener(this);
        refreshIcon.setOnClickListener(this);
        mapText.setOnClickListener(this);
        satelliteText.setOnClickListener(this);
    }

    /**
     * Converts both display dates to API form. The trail loads only if neither result equals the
     * empty-string resource.
     */
    private void loadSelectedDateRange() {
        String selectedStartDate = AppUtils.convertToApiDate(startDate, context), selectedEndDate = AppUtils.convertToApiDate(endDate, context);
        if (!selectedStartDate.equalsIgnoreCase(context.getResources().getString(R.string.empty_str)) && !selectedEndDate.equalsIgnoreCase(context.getResources().getString(R.string.empty_str))) {
            loadPositionHistory(selectedItem, selectedStartDate, selectedEndDate);
        }
    }

    /**
     * Sets the normal map type and styles the switch for it. When the map is not ready, the
     * styling is skipped as well.
     */
    private void showNormalMap() {
        if (googleMap != null) {
            googleMap.setMapType(GoogleMap.MAP_TYPE_NORMAL); // normal map type
            satelliteText.setTextColor(context.getResources().getColor(R.color.map_view_switcher_color));
            mapText.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            mapSwitchLayout.setBackgroundResource(R.drawable.toggle_right_pressed);
        }
    }

    private void showSatelliteMap() {
        if (googleMap != null) {
            // The hybrid type shows satellite imagery with roads and labels on top.
            googleMap.setMapType(GoogleMap.MAP_TYPE_HYBRID); // hybrid map type
            mapText.setTextColor(context.getResources().getColor(R.color.map_view_switcher_color));
            satelliteText.setTextColor(context.getResources().getColor(R.color.color_ffffff));
            mapSwitchLayout.setBackgroundResource(R.drawable.toggle_left_pressed);
        }
    }

    /**
     * Reads back the mode, selected item, dates and map type that onSaveInstanceState saved, if
     * any. An empty string means no saved state; updateItemList and releaseMap write one to reset
     * it. The map type is applied only when the map exists, and the saved camera is read every
     * time.
     */
    private void restoreState() {
        if (((HomeScreenActivity) context).getPrefs() != null) {
            String breadcrumbJsonStr = ((HomeScreenActivity) context).getPrefs().getString("DashBoardViewInstance", "");

            if (!breadcrumbJsonStr.isEmpty()) {

                DashBoardViewInstanceModel viewObject = jsonParser.fromJson(breadcrumbJsonStr, DashBoardViewInstanceModel.class);

                setBreadcrumbEnabled(viewObject.isBreadcrumbEnabled);
                selectedItem = viewObject.currentDevice;
                startDate = viewObject.startDate;
                endDate = viewObject.endDate;

                if (viewObject.isMapHybrid) {
                    showSatelliteMap();
                } else {
                    showNormalMap();
                }
            }

            String cameraJsonStr = ((HomeScreenActivity) context).getPrefs().getString("breadcrumbCameraPos", "");
            // Gson returns null for an empty string, so with no saved camera this sets
            // cameraPosition to null.
            cameraPosition = new com.google.gson.Gson().fromJson(cameraJsonStr, CameraPosition.class);
        }
    }

    /**
     * Needs Play Services and sets up nothing without them. With no map yet, it asks the child
     * SupportMapFragment for one asynchronously and finishes in onMapReady; with a map, it does
     * the same setup at once. Either way the map toolbar is turned off, a camera-idle listener
     * tracks cameraPosition, and refreshDashboard draws the saved state.
     */
    private void setUpMapIfNeeded() {
        if (AppUtils.checkPlayServices(context)) {
            Log.e(DashboardFragment.class.getSimpleName(), "setUpMapIfNeeded()");
            Log.e(DashboardFragment.class.getSimpleName(), "is sMap NULL? " + (googleMap == null));

            if (googleMap == null) {
                // The map fragment sits in this fragment's layout, so it is looked up through the
                // child fragment manager. If it is not found, nothing happens.
                SupportMapFragment mapFragment = ((SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map));

                if (mapFragment != null) {
                    mapFragment.getMapAsync(new com.google.android.gms.maps.OnMapReadyCallback() {

                        @Override
                        public void onMapReady(GoogleMap map) {
                            // Stored in the static field, so every instance shares this map until
                            // onStop or releaseMap sets it to null.
                            googleMap = map;

                            googleMap.getUiSettings().setMapToolbarEnabled(false); // UI Settings

                            googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                                 @Override
                                                 public void onCameraIdle() {
                                                     if (googleMap != null) {
                                                         cameraPosition = googleMap.getCameraPosition();
                                                     }
                                                 }
                                             }
                            );

                            refreshDashboard();
                        }
                    });
                }
            } else {
                googleMap.getUiSettings().setMapToolbarEnabled(false);
                googleMap.setOnCameraIdleListener(new GoogleMap.OnCameraIdleListener() {
                                     @Override
                                     public void onCameraIdle() {
                                         if (googleMap != null) {
                                             cameraPosition = googleMap.getCameraPosition();
                                         }
                                     }
                                 }
                );

                refreshDashboard();
            }
        }
    }

    /**
     * Replaces the chip strip with the search box, focuses it and opens the keyboard. resetSearch
     * undoes this.
     */
    private void showSearch() {
        searchButtonLayout.setVisibility(View.GONE);
        searchLayout.setVisibility(View.VISIBLE);
        itemScrollView.setVisibility(View.GONE);
        searchInput.requestFocus();

        AppUtils.showKeyboard(context, searchInput);
    }

    /**
     * Releases the map and clears the static rootView before the view goes away.
     */
    @Override
    public void onDestroyView() {
        Log.e(DashboardFragment.class.getSimpleName(), "onDestroyView()");

        if (googleMap != null) {
            releaseMap();
        }
        rootView = null;
        super.onDestroyView();
    }

    @Override
    public void onPause() {
        super.onPause();
        Log.e(DashboardFragment.class.getSimpleName(), "onPause()");
    }

    @Override
    public void onResume() {
        super.onResume();
        Log.e(DashboardFragment.class.getSimpleName(), "onResume()");

    }

    /**
     * onStop may have set the map to null, so setup is requested again on each start.
     */
    @Override
    public void onStart() {
        super.onStart();
        Log.e(DashboardFragment.class.getSimpleName(), "onStart()");

        setUpMapIfNeeded();
    }

    /**
     * Dropping the static map here forces setUpMapIfNeeded to request it again on the next onStart()
     * call.
     */
    @Override
    public void onStop() {
        super.onStop();

        if (googleMap != null) {
            googleMap = null;
        }

        Log.e(DashboardFragment.class.getSimpleName(), "onStop()");

    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
    }

    /**
     * Reads the signed-in user and the saved camera from the activity's preferences and creates
     * the item list and marker maps. Gson, user and markerItems are set only when getPrefs()
     * returns non-null.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Log.e(DashboardFragment.class.getSimpleName(), "onCreate()");

        context = getActivity();
        items = new ArrayList<>();

        if (((HomeScreenActivity) context).getPrefs() != null) {
            String userString = ((HomeScreenActivity) context).getPrefs().getString("user_info", context.getResources().getString(R.string.empty_str));

            jsonParser = new com.google.gson.Gson();

            user = jsonParser.fromJson(userString, UserModel.class);

            setBreadcrumbEnabled(false);

            markerItems = new WeakHashMap<>();
        }

        String cameraJsonStr = ((HomeScreenActivity) context).getPrefs().getString("breadcrumbCameraPos", "");
        cameraPosition = new com.google.gson.Gson().fromJson(cameraJsonStr, CameraPosition.class);

        markerPositions = new HashMap<>();
    }

    /**
     * Inflates a new layout, binds its views and draws any cached trail. It then restores the
     * saved state and sets the title and date bar for the restored mode before starting map setup.
     */
    @Override
    public View onCreateView(final LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.e(DashboardFragment.class.getSimpleName(), "onCreateView()");

        // Detach the cached root view from its previous parent before reusing it
        if (rootView != null) {
            ViewGroup parent = (ViewGroup) rootView.getParent();
            if (parent != null) {
                parent.removeView(rootView);
            }
        }

        try {
            // Inflate the layout for this fragment
            rootView = inflater.inflate(R.layout.fragment_dash_board, container, false);
        } catch (InflateException e) {
            Logger.error(TAG, e.getMessage());
        }

        bindViews(rootView);

        // This runs before the map may exist, so googleMap can still be null here.
        // refreshDashboard repeats the step once the map is ready.
        handlePositionHistory(((HomeScreenActivity) getActivity()).getCachedPositionHistory());
        ((HomeScreenActivity) getActivity()).onPositionHistoryShown();

        restoreState();

        if (isBreadcrumbEnabled()) {
            ((HomeScreenActivity) getActivity()).setTitleText(getActivity().getString(R.string.breadcrumbs));
            setDateSelectionVisible(true);
        } else {
            ((HomeScreenActivity) getActivity()).setTitleText(getActivity().getString(R.string.dashboard));
            setDateSelectionVisible(false);
        }

        setUpMapIfNeeded();

        return rootView;
    }

    /**
     * Lets the host select an item from outside. It switches to dashboard mode, sets the title,
     * highlights the chip and shows the item's last position.
     */
    public void selectItem(ItemListModel item) {
        selectedItem = item;
        setBreadcrumbEnabled(false);

        ((HomeScreenActivity) getActivity()).setTitleText(getActivity().getString(R.string.dashboard));

        highlightItem(item.getItemId());
        showItemPosition(selectedItem.getItemId());
    }

    @Override
    public void onDateSet(com.wdullaer.materialdatetimepicker.date.DatePickerDialog view, int year, int monthOfYear, int dayOfMonth) {
        applyDate(year, monthOfYear, dayOfMonth);
    }

    /**
     * Failure path for any request. Code 2 shows the date bar again and the progress dialog
     * closes. Status 0 shows the no-connection alert, and any other status shows a retry toast.
     */
    @Override
    public void handleStringResponse(int requestCode, String error, int statusCode) {
        if (requestCode == 2) {
            setDateSelectionVisible(true);
        }

        AppUtils.dismissProgressDialog();

        if (statusCode == 0) {
            AppUtils.showAlertDialog(context, context.getString(R.string.not_connected_to_internet));
        } else {
            AppUtils.showToast(context, context.getString(R.string.please_try_again_later));
        }

        Logger.error(TAG, error + context.getString(R.string.comma) + statusCode);
    }

    /**
     * Routes array replies by request code, 2 to the trail and 3 to the device refresh, and then
     * closes the progress dialog. Other codes only close the dialog.
     */
    @Override
    public void handleArrayResponse(int requestCode, JSONArray response) {
        switch (requestCode) {
            case 2:
                handlePositionHistory(response);
                break;
            case 3:
                handleDeviceList(response);
                break;
            default:
                break;
        }

        AppUtils.dismissProgressDialog();
    }

    /**
     * For an object reply, code 1 shows a toast when Success is true.
     */
    @Override
    public void handleObjectResponse(int requestCode, JSONObject response) {
        AppUtils.dismissProgressDialog();

        switch (requestCode) {
            case 1:
                try {
                    if (response.getBoolean("Success"))
                        AppUtils.showToast(context, context.getString(R.string.locate_now_success));
                } catch (JSONException e) {
                    Logger.error(TAG, e.getMessage());
                }
                break;
            case 2:
                AssignedGeofenceModel assignedGeofenceModel = new AssignedGeofenceModel();
                assignedGeofenceModel.setItemName(response.optString("ItemName", context.getResources().getString(R.string.empty_str)));
                assignedGeofenceModel.setAssignedGeoFences(response.optString("AssignedGeofences", context.getResources().getString(R.string.empty_str)));
                break;
        }
    }

    /**
     * Opens MarkerInfoFragment for the selected item whichever marker was tapped, passing the
     * item's id, its name and its last valid position as JSON. In breadcrumb mode, a tapped trail
     * marker also passes its position id, actual date and the isBreadcrumbs flag. With no network,
     * an alert is shown instead. Returning false lets the map also run its default marker
     * behaviour.
     */
    @Override
    public boolean onMarkerClick(final com.google.android.gms.maps.model.Marker marker) {
        // Break Crumb Info
        PositionHistoryModel model = null;
        if (markerPositions != null && markerPositions.size() > 0) {
            model = markerPositions.get(marker);
        }

        if (AppUtils.isNetworkAvailable(context)) {
            markerInfoFragment = new MarkerInfoFragment();
            Bundle bundle = new Bundle();
            bundle.putInt("ItemId", selectedItem.getItemId());
            bundle.putString("currentItemName", selectedItem.getItemName());

            String json = jsonParser.toJson(selectedItem.getLastValidPos());
            bundle.putString("lastValidPos", json);

            if (isBreadcrumbEnabled() && model != null) {
                LatLonModel position = new LatLonModel();
                position.setLatitude(model.getLatitude());
                position.setLongitude(model.getLongitude());
                bundle.putLong("PositionID", model.getPositionId());
                bundle.putString(AppConstants.actualDateKey, model.getActualDate());
                bundle.putBoolean("isBreadcrumbs", true);
            }

            markerInfoFragment.setArguments(bundle);

            if (AppConstants.tabletMode) {
                markerInfoFragment.show(((HomeScreenActivity) context).getSupportFragmentManager(), null);
            } else {
                FragmentTransaction fragmentTransaction = ((HomeScreenActivity) context).getSupportFragmentManager().beginTransaction();
                fragmentTransaction.add(markerInfoFragment, MarkerInfoFragment.class.getName());
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            AppUtils.showAlertDialog(context, context.getResources().getString(R.string.not_connected_to_internet));
        }
        return false;
    }

    /**
     * Entry point for the item list. It replaces items and rebuilds the chips, which also selects
     * and shows an item.
     */
    public void setSelectedDevices(ArrayList<ItemListModel> selectedDevices) {
        Log.e(DashboardFragment.class.getSimpleName(), "setSelectedDevices()");

        items = selectedDevices;
        updateItemList();
    }

    /**
     * Sets the context used by this fragment.
     */
    public void bindContext(final Context context) {
        this.context = context;
    }


    @Override
    public void onViewStateRestored(Bundle savedInstanceState) {
        super.onViewStateRestored(savedInstanceState);
        Log.e(DashboardFragment.class.getSimpleName(), "onViewStateRestored()");

    }

    /**
     * Saves the mode, selected item, dates, map type and camera to preferences rather than to the
     * bundle, so restoreState can read them in a new instance too. With no map, isMapHybrid keeps
     * the model's default.
     */
    @Override
    public void onSaveInstanceState(final Bundle outState) {
        super.onSaveInstanceState(outState);

        SharedPreferences.Editor editor = ((HomeScreenActivity) getActivity()).getPrefs().edit();
        com.google.gson.Gson prefsParser = new com.google.gson.Gson();
        DashBoardViewInstanceModel viewObject = new DashBoardViewInstanceModel();
        viewObject.isBreadcrumbEnabled = isBreadcrumbEnabled();
        viewObject.currentDevice = selectedItem;
        viewObject.startDate = startDate;
        viewObject.endDate = endDate;

        if (googleMap != null) { viewObject.isMapHybrid = (googleMap.getMapType() == GoogleMap.MAP_TYPE_HYBRID); }

        editor.putString("DashBoardViewInstance", prefsParser.toJson(viewObject));
        editor.putString("breadcrumbCameraPos", new com.google.gson.Gson().toJson(cameraPosition, CameraPosition.class));
        editor.apply();
    }

    public boolean isBreadcrumbEnabled() {
        return breadcrumbEnabled;
    }

    /**
     * Both branches do the same work, except that tabletMode skips the isAdded() check. The saved view
     * state and both dates are cleared along with the map, so the next setup starts from the
     * defaults.
     */
    public void releaseMap() {
        if (!AppConstants.tabletMode) {
            if (googleMap == null || getActivity() == null || !isAdded()) {
                return;
            }

            // An empty view-state string makes restoreState skip the saved mode and selection.
            final SharedPreferences.Editor editor = ((HomeScreenActivity) getActivity()).getPrefs().edit();
            editor.putString("DashBoardViewInstance", "");
            editor.apply();

            googleMap = null;
            startDate = null;
            endDate = null;

            final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

            if (mapFragment != null) {
                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                // After the map fragment is removed, setUpMapIfNeeded no longer finds one in this
                // view, so no new map is requested for it.
                fragmentTransaction.remove(mapFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        } else {
            if (googleMap == null || getActivity() == null) {
                return;
            }

            final SharedPreferences.Editor editor = ((HomeScreenActivity) getActivity()).getPrefs().edit();
            editor.putString("DashBoardViewInstance", "");
            editor.apply();

            googleMap = null;
            startDate = null;
            endDate = null;

            final SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager().findFragmentById(R.id.map);

            if (mapFragment != null) {
                final FragmentTransaction fragmentTransaction = getChildFragmentManager().beginTransaction();
                fragmentTransaction.remove(mapFragment);
                fragmentTransaction.commitAllowingStateLoss();
            }
        }
    }
}
