/*
 * Shows the user's geofences in a searchable, pull-to-refresh list inside HomeScreenActivity,
 * which is assumed to be the host since the context is cast to it. When the view is created, the
 * list comes from a JSON array cached in preferences if one exists; otherwise it is fetched with
 * request code 1. handleArrayResponse receives the fetched array, parses it, caches it under the
 * same key and renders it. The search box filters a copy of the list that the adapter shows in
 * place of the full list. A tapped item is mapped back to its place in the full list before a
 * GeoFenceFragment opens for it.
 */
package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import app.adapters.GeoFenceAdapter;
import app.api.ApiCalls;
import app.callbacks.RecyclerTouchListener;
import app.callbacks.ResponseListener;
import app.parse.GeoFenceParser;
import app.util.AppUtils;
import app.util.Logger;

import com.google.gson.Gson;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.GeoFenceModel;
import com.callara.trackview.models.UserModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeofenceListFragment extends androidx.fragment.app.Fragment implements ResponseListener, TextWatcher,
        View.OnClickListener, View.OnFocusChangeListener {

    /**
     * Set from getActivity() in onCreate, which runs before onCreateView, so every later use sees
     * it set.
     */
    private Context context;
    private Gson gson;
    private String className = GeofenceListFragment.class.getSimpleName();
    private String logTag = getTag();

    private TextView emptyView;
    private RecyclerView recyclerView;
    /**
     * The full parsed list. It is replaced, not mutated, on each load, and item positions given to
     * GeoFenceFragment index into it.
     */
    private ArrayList<GeoFenceModel> geofences;
    private GeoFenceAdapter adapter;
    private EditText searchEditText;
    /**
     * Cleared and refilled on every text change, and shown by the adapter only while isFiltering
     * is true.
     */
    private ArrayList<GeoFenceModel> filteredGeofences;
    private SwipeRefreshLayout swipeRefreshLayout;

    private Button clearButton;
    private FrameLayout searchLayout;

    /**
     * True only for a pull-to-refresh load. It decides between a progress dialog or an error toast
     * and a full-screen error message.
     */
    private boolean isRefreshing = false;
    /**
     * True while the search text is non-empty, meaning the adapter's positions refer to
     * filteredGeofences.
     */
    private boolean isFiltering = false;
    private LinearLayoutManager layoutManager;

    private void initViews(View view) {
        ((HomeScreenActivity) context).setTitleText(context.getResources().getString(R.string.geofences));
        recyclerView = (RecyclerView) view.findViewById(R.id.rclr_geofence);

        swipeRefreshLayout = (SwipeRefreshLayout)
                view.findViewById(R.id.activity_main_swipe_refresh_layout);
        emptyView = (TextView) view.findViewById(R.id.tv_empty_view);
        searchEditText = (EditText) view.findViewById(R.id.ed_search);

        layoutManager = new LinearLayoutManager(context);
        recyclerView.setLayoutManager(layoutManager);


        swipeRefreshLayout.setColorSchemeResources(R.color.swipe_refresh_color, R.color.color_009900,
                R.color.color_000099);

        swipeRefreshLayout.canChildScrollUp();

        clearButton = (Button) view.findViewById(R.id.search_clear);
        searchLayout = (FrameLayout) view.findViewById(R.id.device_search_layout);
        clearButton.setOnClickListener(this);

        // The lists start empty so onTextChanged and the network receiver can read them before any
        // data arrives.
        geofences = new ArrayList<>();
        filteredGeofences = new ArrayList<>();

        setupListeners();

    }

    private void setupListeners() {

        searchEditText.addTextChangedListener(this);
        searchEditText.setOnFocusChangeListener(this);
        // Gaining focus also makes the cursor visible through onFocusChange.
        searchEditText.requestFocus();

        recyclerView.addOnItemTouchListener(new RecyclerTouchListener(context, itemClickListener));

        recyclerView.addOnScrollListener(scrollListener);
        swipeRefreshLayout.setOnRefreshListener(refreshListener);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_geofence_list, container, false);
        initViews(view);
        ((HomeScreenActivity) context).showAddDeviceButton();
        // The cached value is the string that handleArrayResponse stored after a successful fetch.
        // An empty result means nothing is cached yet and a network load is needed.
        String geofencePref = ((HomeScreenActivity) context).getPrefs().getString("geofenceListData", "");
        if (geofencePref.isEmpty()) {
            isRefreshing = false;
            loadGeofences();
        } else {
            try {

                JSONArray geofencesArray = new JSONArray(gson.fromJson(geofencePref, String.class));
                // If parsing throws, the error is only logged. The list stays empty and the views
                // keep their layout defaults.
                geofences = new GeoFenceParser().parseGeoFences(geofencesArray);
                showGeofences();
            } catch (JSONException e) {
                Logger.error(className, e.getMessage());
            }

        }
        return view;
    }

    private RecyclerTouchListener.OnItemClickListener itemClickListener = new RecyclerTouchListener.OnItemClickListener() {
        @Override
        public void onItemClick(final View view, int position) {
            AppUtils.hideKeyboard(getActivity(), searchEditText);

            GeoFenceFragment geoFenceFragment = new GeoFenceFragment();

            // map the position in the filtered list back to the full list
            if (isFiltering)
                position = geofences.indexOf(filteredGeofences.get(position));

            geoFenceFragment.configure(context, geofences.get(position),
                    geofences, position);
            geoFenceFragment.removeMap();

            ((HomeScreenActivity) context).addFragment(geoFenceFragment);

        }
    };

    private BroadcastReceiver networkReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            // The action must match the filter registered in onStart().
            if (intent.getAction().equalsIgnoreCase("/networkState")) {

                // Reloads only when nothing has been shown yet, so a list that is already
                // displayed is not refetched each time the network state is broadcast.
                if (adapter == null || geofences.size() == 0) {
                    // Treated as a first load, so a failure shows in the empty view instead of as
                    // a toast.
                    isRefreshing = false;
                    loadGeofences();
                }
            }
        }
    };

    private void loadGeofences() {
        // A pull-to-refresh already shows the SwipeRefreshLayout spinner, so the dialog appears
        // only for other loads.
        if(!isRefreshing){
            AppUtils.showProgressDialog(context,context.getString(R.string.loading));
        }
        String userInfo = ((HomeScreenActivity) context).getPrefs().getString("user_info", "");

        UserModel userModel = new Gson().fromJson(userInfo, UserModel.class);

        JSONObject jsonObject = new JSONObject();
        try {
            // The token comes from the user_info JSON saved in preferences and is the only field
            // sent.
            jsonObject.put("SecurityToken", userModel.getSecurityToken());
        } catch (JSONException e) {
            Logger.error(className, e.getMessage());
        }

        // The request code 1 passed here is the value handleArrayResponse and handleStringResponse
        // receive to identify this call.
        ApiCalls.getApiArray("getGeofenceList",
                jsonObject.toString(), this, context, 1);
    }


    private SwipeRefreshLayout.OnRefreshListener refreshListener = new SwipeRefreshLayout.OnRefreshListener() {
        @Override
        public void onRefresh() {
            refreshGeofences();
        }
    };

    private void refreshGeofences() {
        isRefreshing = true;
        loadGeofences();
    }

    private void showGeofences() {

        // An empty list hides both the list and the search bar and shows the empty-geofence
        // message.
        if (geofences.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            emptyView.setText(context.getString(R.string.empty_geofence));
            recyclerView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.GONE);

        } else {
            emptyView.setVisibility(View.GONE);
            searchLayout.setVisibility(View.VISIBLE);
            recyclerView.setVisibility(View.VISIBLE);

            // A new adapter is always built over the full list.
            adapter = new GeoFenceAdapter();
            adapter.setGeoFences(geofences);
            recyclerView.setAdapter(adapter);
            // The search text then filters the new list again.
            onTextChanged(searchEditText.getText(), 0, 0, 0);

        }
        // Stops the pull-to-refresh spinner whether the list ended up empty or not.
        swipeRefreshLayout.setRefreshing(false);
    }

    @Override
    public void onStart() {
        // Registered in onStart and removed in onStop, so reloads triggered by network state only
        // happen while the fragment is started.
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).registerReceiver(networkReceiver,
                new IntentFilter("/networkState"));

        super.onStart();
    }

    @Override
    public void onStop() {
        androidx.localbroadcastmanager.content.LocalBroadcastManager.getInstance(context).unregisterReceiver(networkReceiver);
        super.onStop();
    }

    private RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            super.onScrollStateChanged(recyclerView, newState);
        }

        @Override
        public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
            super.onScrolled(recyclerView, dx, dy);
            boolean enable = true;
            // With no children laid out, enable stays true and pulling to refresh remains
            // possible.
            if (GeofenceListFragment.this.recyclerView != null
                    && GeofenceListFragment.this.recyclerView.getChildCount() > 0) {
                // check if the first item of the list is visible
                boolean firstItemVisible = layoutManager.findFirstVisibleItemPosition() == 0;
                // enabling or disabling the refresh layout
                enable = firstItemVisible;
            }
            // Pull-to-refresh is allowed only when the first row is visible. For example, after
            // scrolling so that row 3 is at the top, swiping down scrolls the list and does not
            // trigger a reload.
            swipeRefreshLayout.setEnabled(enable);
        }
    };

    @Override
    public void handleStringResponse(int requestCode, String response, int errorCode) {

        Logger.error(logTag, response);
        AppUtils.dismissProgressDialog();
        swipeRefreshLayout.setRefreshing(false);

        // During a refresh the current list stays on screen and the error appears as a toast. On a
        // first load the list is replaced by the message in the empty view. Error codes other than
        // 0 and 1 leave the message unchanged.
        if (isRefreshing) {
            switch (errorCode) {
                case 0:

                    AppUtils.showToast(context, context.getResources()
                            .getString(R.string.not_connected_to_internet));

                    break;

                case 1:

                    AppUtils.showToast(context, context.getResources()
                            .getString(R.string.please_try_again_later));

                    break;
            }
        } else {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
            searchLayout.setVisibility(View.GONE);
            switch (errorCode) {
                case 0:

                    emptyView.setText(context.getResources()
                            .getString(R.string.not_connected_to_internet));

                    break;

                case 1:

                    emptyView.setText(context.getResources()
                            .getString(R.string.please_try_again_later));

                    break;
            }
        }

    }

    @Override
    public void handleObjectResponse(int requestId, JSONObject jsonObject) {

    }

    @Override
    public void handleArrayResponse(int requestId, JSONArray geofenceArray) {
        switch (requestId) {
            // Matches the request code used in loadGeofences. Other IDs are ignored.
            case 1:

                try {

                    // The list is parsed before the array is cached, so a parse failure skips both
                    // the cache write and the redraw.
                    geofences = new GeoFenceParser().parseGeoFences(geofenceArray);
                    ((HomeScreenActivity) context).savePreference("geofenceListData",
                            geofenceArray.toString());
                    showGeofences();
                    AppUtils.dismissProgressDialog();
                } catch (Exception e) {
                    Logger.error(logTag, e.getMessage());
                    AppUtils.dismissProgressDialog();
                }

                break;
        }
    }


    @Override
    public void beforeTextChanged(CharSequence s, int start, int count, int after) {

    }

    @Override
    public void onTextChanged(CharSequence s, int start, int before, int count) {
        // Rebuilt from scratch on every keystroke, so the filtered list never keeps stale matches.
        filteredGeofences.clear();

        if (s.length() > 0) {
            clearButton.setVisibility(View.VISIBLE);

            for (GeoFenceModel model : geofences) {
                // The match is a case-insensitive substring test. For example, "HO" matches "Home"
                // and "School" but not "Office".
                if (model.getGeoFenceName().toLowerCase().contains(s.toString().toLowerCase())) {
                    filteredGeofences.add(model);
                }
            }
            isFiltering = true;
            // The adapter is null until the first non-empty list is shown. The filter still sets
            // the state so showGeofences can apply it later.
            if (adapter != null)
                adapter.setGeoFences(filteredGeofences);
        } else {
            clearButton.setVisibility(View.GONE);
            isFiltering = false;
            if (adapter != null)
                adapter.setGeoFences(geofences);
        }

        if (adapter != null)
            adapter.notifyDataSetChanged();


    }

    @Override
    public void afterTextChanged(Editable s) {

    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        gson = new Gson();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {

            case R.id.search_clear:
                // Setting the text fires onTextChanged, which refilters the list and updates the
                // clear button.
                searchEditText.setText(context.getResources().getString(R.string.empty_str));
                break;
        }
    }

    @Override
    public void onFocusChange(View v, boolean hasFocus) {
        // Hides the cursor while the search box is unfocused, such as after the keyboard is
        // dismissed on an item tap.
        searchEditText.setCursorVisible(hasFocus);
    }
}
