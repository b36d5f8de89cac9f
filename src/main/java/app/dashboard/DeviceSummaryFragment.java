/*
 * Shows the detail summary of one tracked item. onCreate reads the item id and optional breadcrumb
 * position from the arguments. onCreateView sends an item-detail request and binds the views. When
 * the object response arrives, it is parsed into the item, saved to the host activity's
 * preferences, and shown as a last/start location panel plus a list of seven title/value rows. On
 * phones two tabs switch one set of text views between last and start location, while tablets bind
 * a second set of views for the start location. The context set in onCreate is used by the request
 * and every fill method, so onCreate must run before onCreateView.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.ItemDetailModel;
import com.callara.trackview.models.UserModel;

import app.adapters.SummaryDetailAdapter;
import app.api.ApiCalls;
import app.callbacks.ResponseListener;
import com.google.gson.Gson;
import app.parse.ItemDetailParser;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DeviceSummaryFragment extends androidx.fragment.app.Fragment
        implements View.OnClickListener, ResponseListener {

    /**
     * Log tag for the error lines written when building the request or parsing the response fails.
     */
    private String tag = DeviceSummaryFragment.class.getSimpleName();
    /**
     * Taken from the host activity in onCreate, and cast back to HomeScreenActivity for
     * preferences and the progress dialog.
     */
    private Context context;

    // Item detail API paramaters
    private int itemId;
    /**
     * When true, the request also carries PositionID and the actual date.
     */
    private boolean breadcrumbs;
    private String actualDate;
    private long positionId;

    private ListView detailsList;
    /**
     * Stays null until a response is parsed, and every fill method dereferences it, so each caller
     * checks it for null first.
     */
    private ItemDetailModel item;

    // Tab views, switched by click on non-tablet devices
    private TextView lastTab, startTab;
    /**
     * On phones these two sections are toggled between VISIBLE and GONE to act as tab pages.
     */
    private View lastSection, startSection;

    // Detail shown in all devices
    private TextView lastDate, lastTime, lastAddress, lastLatitude, lastLongitude, lastAltitude;

    // These fields are bound on tablets only
    private TextView startDate, startTime, startAddress, startLatitude, startLongitude, startAltitude;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The layout is inflated without a parent, and the request is sent before the views are
        // bound.
        View view = LayoutInflater.from(getActivity())
                .inflate(R.layout.fragment_device_detail_summary, null);
        // The progress dialog shown by this request is dismissed in both the string and object
        // response handlers.
        requestItemDetail();

        bindViews(view);
        return view;
    }

    /* ************************************
     ****** Bind fragment views **********
     **************************************/
    private void bindViews(View view) {
        /********** Bind Last update section **********/
        RelativeLayout lastTabLayout = view.findViewById(R.id.rl_last);
        lastTab = view.findViewById(R.id.tv_last);
        lastSection = view.findViewById(R.id.view_last);

        /********** Bind Start location section **********/
        RelativeLayout startTabLayout = view.findViewById(R.id.rl_start);
        startTab = view.findViewById(R.id.tv_start);
        startSection = view.findViewById(R.id.view_start);

        // Bind location details
        lastDate = view.findViewById(R.id.tv_date);
        lastTime = view.findViewById(R.id.tv_time);
        lastAddress = view.findViewById(R.id.tv_address);
        lastLatitude = view.findViewById(R.id.tv_latitude);
        lastLongitude = view.findViewById(R.id.tv_longitude);
        lastAltitude = view.findViewById(R.id.tv_altitude);

        /* ************************************
         ****** Bind Start Location Views ******
         ************************************** */
        if (AppUtils.isTablet(context))
            bindStartViews(view);
        else {
            // Only phones get tab clicks, and onClick routes them by the ids of these two layouts.
            lastTabLayout.setOnClickListener(this);
            startTabLayout.setOnClickListener(this);
        }

        // Bind Details list
        detailsList = view.findViewById(R.id.lv_details);


        // If selected item is not null, populate details
        if (item != null) {
            // Fills the new views at once when the item is already known from an earlier response.
            showLastLocation();
            populateDetails();
        }
    }

    /**
     * Runs only on tablets, so on phones the start text fields stay null and only the tablet
     * branch of showLastLocation writes to them.
     */
    private void bindStartViews(View view) {
        startDate = view.findViewById(R.id.tv_date_start);
        startTime = view.findViewById(R.id.tv_time_start);
        startAddress = view.findViewById(R.id.tv_address_start);
        startLatitude = view.findViewById(R.id.tv_latitude_start);
        startLongitude = view.findViewById(R.id.tv_longitude_start);
        startAltitude = view.findViewById(R.id.tv_altitude_start);
    }

    private void requestItemDetail() {
        // Reads the stored user JSON under "user_info" and parses it with Gson to get the security
        // token.
        AppUtils.showProgressDialog(context, context.getString(R.string.loading));
        String mUserInfo = ((HomeScreenActivity) context).getPrefs()
                .getString("user_info", "");
        UserModel userModel = new Gson().fromJson(mUserInfo, UserModel.class);

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("SecurityToken", userModel.getSecurityToken());
            jsonObject.put("ItemId", itemId);
            // Breadcrumb requests add the position id and actual date taken from the fragment
            // arguments.
            if (breadcrumbs) {
                jsonObject.put("PositionID", positionId);
                jsonObject.put(AppConstants.actualDateKey, actualDate);
            }
        } catch (JSONException e) {
            // On a JSON error the request is still sent with whatever fields were already put.
            Logger.error(tag, e.getMessage());
        }
        // The last argument, 1, is the calling id that handleObjectResponse switches on.
        ApiCalls.getApiObject("itemDetail", jsonObject.toString(), this, context, 1);
    }


    /**
     * Populate device details in listView
     */
    private void populateDetails() {
        // Titles and values are built in the same order, seven each, so entry i of one lists
        // labels entry i of the other.
        ArrayList<String> titles = new ArrayList<>();
        titles.add(getString(R.string.duration));
        titles.add(getString(R.string.distance));
        titles.add(getString(R.string.speed));
        titles.add(getString(R.string.volt));
        titles.add(getString(R.string.battery));
        titles.add(getString(R.string.direction));
        titles.add(getString(R.string.description));

        // The raw list mixes getter results as returned with built strings, for example a voltage
        // of 12.6 becomes "12.6v" and a battery level of 80 becomes "80%".
        ArrayList values = new ArrayList<>();
        values.add(item.getDuration());
        values.add(item.getDistance());
        values.add(item.getLastSpeed());
        values.add(item.getBatteryVoltage() + "v");
        values.add(item.getBatteryLevel() + "%");
        values.add(item.getDirectionString());
        // A null or empty description shows as "--".
        values.add(item.getItemDescription() != null && !item.getItemDescription().isEmpty() ?
                item.getItemDescription() : "--");

        SummaryDetailAdapter detailAdapter = new SummaryDetailAdapter(titles, values, context);
        detailsList.setAdapter(detailAdapter);
    }


    // Shows last location of device
    private void showLastLocation() {
        // On phones this acts as the last-update tab: it shows the last section and highlights its
        // tab. On tablets it instead fills the separate start views.
        if (!AppUtils.isTablet(context)) {
            lastSection.setVisibility(View.VISIBLE);
            startSection.setVisibility(View.GONE);

            // Change last update tab colors
            startTab.setTextColor(context.getResources().getColor(R.color.color_aeb5c6));
            lastTab.setTextColor(context.getResources().getColor(R.color.colorPrimary));
        } else {
            // Fill start location data
            startAddress.setText(item.getStartLocationAddress());

            // A missing location shows dashes, otherwise altitude gets an "ft" suffix, so 120.0
            // shows as "Alt: 120.0ft".
            if (item.getStartLocation() != null) {
                startLatitude.setText("Lat: " + item.getStartLocation().getLatitude());
                startLongitude.setText("Lon: " + item.getStartLocation().getLongitude());
                startAltitude.setText("Alt: " + item.getStartLocation().getAltitude() + "ft");
            } else {
                startLatitude.setText("Lat: --");
                startLongitude.setText("Lon: --");
                startAltitude.setText("Alt: --");
            }

            // Format and fill start time & date
            startDate.setText(AppUtils.convertDateFormat(item.getStartDate()));
            startTime.setText(AppUtils.formatTime(item.getStartDate()));
        }

        // The last location is filled on every device type.
        lastAddress.setText(item.getLastLocationAddress());
        if (item.getLastLocation() != null) {
            lastLatitude.setText("Lat: " + item.getLastLocation().getLatitude());
            lastLongitude.setText("Lon: " + item.getLastLocation().getLongitude());
            lastAltitude.setText("Alt: " + item.getLastLocation().getAltitude() + "ft");
        } else {
            lastLatitude.setText("Lat: --");
            lastLongitude.setText("Lon: --");
            lastAltitude.setText("Alt: --");
        }

        // Format and fill last update time & date
        lastDate.setText(AppUtils.convertDateFormat(item.getLastActivity()));
        lastTime.setText(AppUtils.formatTime(item.getLastActivity()));
    }

    // Show start location of device
    private void showStartLocation() {
        // Reached only from phone tab clicks.
        startSection.setVisibility(View.VISIBLE);
        lastSection.setVisibility(View.GONE);

        // Highlight start tab
        lastTab.setTextColor(context.getResources().getColor(R.color.color_aeb5c6));
        startTab.setTextColor(context.getResources().getColor(R.color.colorPrimary));

        // Fill start location data
        lastAddress.setText(item.getStartLocationAddress());
        if (item.getStartLocation() != null) {
            lastLatitude.setText("Lat: " + item.getStartLocation().getLatitude());
            lastLongitude.setText("Lon: " + item.getStartLocation().getLongitude());
            lastAltitude.setText("Alt: " + item.getStartLocation().getAltitude() + "ft");
        } else {
            lastLatitude.setText("Lat: --");
            lastLongitude.setText("Lon: --");
            lastAltitude.setText("Alt: --");
        }

        // Format and fill start time & date
        lastDate.setText(AppUtils.convertDateFormat(item.getStartDate()));
        lastTime.setText(AppUtils.formatTime(item.getStartDate()));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Requires the host to be a HomeScreenActivity and reads its public context field.
        context = ((HomeScreenActivity) getActivity()).context;

        Bundle bundle = getArguments();
        // Missing keys give an ItemId and PositionID of 0, breadcrumbs false and an empty actual
        // date.
        itemId = bundle.getInt("ItemId");
        breadcrumbs = bundle.getBoolean("isBreadcrumbs", false);
        actualDate = bundle.getString(AppConstants.actualDateKey, "");
        positionId = bundle.getLong("PositionID");
    }

    @Override
    public void handleStringResponse(int callingId, String response, int errorCode) {
        // Does not parse the string, and redraws only if an item was already parsed earlier.
        AppUtils.dismissProgressDialog();
        Logger.verbose("", "" + item);
        if (item != null) {
            showLastLocation();
            populateDetails();
        }
    }

    /**
     * Array responses are ignored.
     */
    @Override
    public void handleArrayResponse(int callingId, JSONArray response) {

    }

    /* **********************************
     ********* Handle API response *********
     * @param callingId Request calling id
     * @param response  response object
     */
    @Override
    public void handleObjectResponse(int callingId, JSONObject response) {
        AppUtils.dismissProgressDialog();

        // Only calling id 1, the item-detail request, is handled.
        switch (callingId) {
            case 1:// parse item detail object

                ItemDetailParser itemDetailParser = new ItemDetailParser();
                try {
                    // The parsed item is stored under "selectedItem" and its last address under
                    // "currentItemAddress". If parsing throws, item keeps its earlier value and
                    // the check below may redraw with it.
                    item = itemDetailParser.parseItemDetail(context, response);
                    item.getLastLocationAddress();
                    ((HomeScreenActivity) context).savePreference("selectedItem", item);
                    ((HomeScreenActivity) context).savePreference("currentItemAddress", item.getLastLocationAddress());
                } catch (JSONException e) {
                    Logger.error(tag, e.getMessage());
                }
                if (item != null) {
                    showLastLocation();
                    populateDetails();
                }
                break;

        }
    }

    @Override
    public void onClick(View v) {
        // Both tabs show the item detail, so they wait for it.
        if (item == null) {
            return;
        }
        // Tab layout ids select which location is written into the shared text views.
        switch (v.getId()) {
            case R.id.rl_last:
                showLastLocation();
                break;
            case R.id.rl_start:
                showStartLocation();
        }
    }
}
