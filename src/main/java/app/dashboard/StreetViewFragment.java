/*
 * Shows a street-level panorama of the selected item's last location inside a child
 * SupportStreetViewPanoramaFragment. The inflated view and the child fragment are kept in static
 * fields; onCreateView detaches a previously cached view before inflating a new one, and
 * onDestroyView clears both. When a network is available the panorama is requested asynchronously.
 * Once ready, the stored item is read from preferences, the panorama moves to its coordinates, and
 * 1.5 seconds later the resolved location decides between showing the address and a cannot-display
 * toast. The close button toggles a full-screen dialog on tablets or finishes StreetViewActivity
 * otherwise.
 */
package app.dashboard;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.brickhouse.trackview.R;
import com.google.android.gms.maps.SupportStreetViewPanoramaFragment;
import com.google.android.gms.maps.OnStreetViewPanoramaReadyCallback;
import com.google.android.gms.maps.StreetViewPanorama;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.StreetViewPanoramaLocation;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.activities.StreetViewActivity;
import com.callara.trackview.models.ItemDetailModel;
import com.callara.trackview.models.LatLonModel;

import app.util.AppConstants;
import app.util.AppUtils;
import app.util.Logger;
import com.google.gson.Gson;

public class StreetViewFragment extends Fragment implements View.OnClickListener {
    private Context context;
    /**
     * Static, so these are shared by every instance: each onCreateView overwrites them and any
     * instance's onDestroyView or removeStreetViewFragment clears them.
     */
    private static SupportStreetViewPanoramaFragment streetViewFragment;
    private static View cachedView;
    private ImageView closeButton;
    private boolean isFullScreen = false;
    private TextView addressView;
    private ItemDetailModel selectedItem;
    private Gson jsonParser;
    private StreetViewPanorama panorama;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Detach the cached view from its old parent before inflating again
        if (cachedView != null) {
            // A view can belong to only one parent, so the cached view is detached from its old
            // container before being replaced.
            ViewGroup parent = (ViewGroup) cachedView.getParent();
            if (parent != null)
                parent.removeView(cachedView);
        }
        // On InflateException only a log entry is written and cachedView keeps whatever it held
        // before, which bindViews then uses.
        try {
            cachedView = inflater.inflate(R.layout.fragment_street_view, container, false);
        } catch (InflateException e) {
            // Logs the inflation error
            Logger.error(getTag(), e.getMessage());
        }
        // Must follow the assignment of cachedView, whose lookups it performs; the child fragment
        // is found by id, so the layout must declare street_view_panorama_fragment.
        bindViews();
        if (AppConstants.tabletMode)
            closeButton.setImageResource(R.drawable.expand_icon);
        closeButton.setOnClickListener(this);


        // Without a network the panorama is never requested, so loadLastLocation does not run and
        // only the toast appears.
        if (AppUtils.isNetworkAvailable(context)) {
            streetViewFragment.getStreetViewPanoramaAsync(new OnStreetViewPanoramaReadyCallback() {
                @Override
                public void onStreetViewPanoramaReady(StreetViewPanorama streetViewPanorama) {
                    // Kept in a field because checkStreetViewReady reads its location later from
                    // the delayed runnable.
                    panorama = streetViewPanorama;
                    if (panorama != null) {
                        loadLastLocation();
                    }
                }
            });
        } else {

            AppUtils.showToast(context, context.getString(R.string.no_network_connection_toast));
        }

        return cachedView;
    }

    /**
     * Method to bind views from the XML views.
     */
    private void bindViews() {
        streetViewFragment = (SupportStreetViewPanoramaFragment)
                getChildFragmentManager().findFragmentById(R.id.street_view_panorama_fragment);
        closeButton = (ImageView) cachedView.findViewById(R.id.iv_close);
        addressView = (TextView) cachedView.findViewById(R.id.tv_address);
    }

    private void checkStreetViewReady() {
        // The Handler binds to the calling thread's looper, which is the main thread here because
        // this is called from the panorama-ready callback. The 1500 ms delay gives the panorama
        // time to resolve the position set in loadLastLocation before getLocation is read.
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                Log.i(StreetViewFragment.class.getSimpleName(), "Handler PostDelayed function triggered");
                StreetViewPanoramaLocation location = panorama.getLocation();
                Log.i(StreetViewFragment.class.getSimpleName(), "Is SVPL is NULL " + (location == null));
                // A null location, or one without links, is treated as no panorama near the
                // position.
                if (location != null && location.links != null)
                    showAddress();
                else
                    AppUtils.showToast(context, context.getString(R.string.street_view_cannot_display));

            }
        }, 1500L);
    }

    private void showAddress() {
        // selectedItem was set by loadLastLocation before this delayed path was scheduled.
        addressView.setText(selectedItem.getLastLocationAddress());
    }


    private void loadLastLocation() {
        String lastValidPos = getArguments().getString("lastValidPos");
        jsonParser = new Gson();
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(getActivity());

        // Gson returns null for a null JSON string, so a missing selectedItem key leads to the
        // toast at the end.
        selectedItem = jsonParser.fromJson(sharedPreferences.
                getString("selectedItem", null), ItemDetailModel.class);
        if (selectedItem != null) {
            LatLonModel position = selectedItem.getLastLocation();
            // Both coordinates must be present; only then is the panorama moved and the readiness
            // check scheduled, and every other case falls through to the cannot-display toast.
            if (position != null && (position.getLatitude() != null)
                    && (position.getLongitude() != null)) {
                Log.i(StreetViewFragment.class.getSimpleName(), lastValidPos);
                double dLatitude = position.getLatitude();
                double dLongitude = position.getLongitude();
                panorama.setPosition(new LatLng(dLatitude, dLongitude));
                checkStreetViewReady();
                return;
            }
        }
        AppUtils.showToast(context, context.getString(R.string.street_view_cannot_display));
    }

    /**
     * Removes SupportStreetView fragment from cached view
     */
    public void removeStreetViewFragment() {
        // isAdded is required because getChildFragmentManager needs an attached fragment.
        // commitAllowingStateLoss lets the removal go ahead even after state has been saved, in
        // which case the removal is not restored later.
        if (streetViewFragment != null && isAdded()) {
            if (getChildFragmentManager().findFragmentById(R.id.street_view_panorama_fragment) != null) {
                FragmentTransaction transaction = getChildFragmentManager().beginTransaction();
                transaction.remove(getChildFragmentManager().findFragmentById(R.id.street_view_panorama_fragment));
                transaction.commitAllowingStateLoss();
                streetViewFragment = null;
            }
        }
    }

    @Override
    public void onDestroyView() {
        // Clearing the statics keeps the next onCreateView from detaching a view that belongs to a
        // destroyed fragment.
        cachedView = null;
        streetViewFragment = null;
        super.onDestroyView();
    }

    @Override
    public void onClick(View v) {
        // On a tablet, the first click hides the tab widget and title bar of markerInfoFragment
        // and stretches its dialog to the full display; the next click shows them again and calls
        // its onStart. Elsewhere the host must be StreetViewActivity, which is finished.
        if (AppConstants.tabletMode) {
            if (!isFullScreen) {
                // Display metrics give the full screen size in pixels, used as the new dialog
                // width and height.
                int width = context.getResources().getDisplayMetrics().widthPixels;
                int height = context.getResources().getDisplayMetrics().heightPixels;

                ((HomeScreenActivity) context).getDeviceFragment().markerInfoFragment.tabHost.getTabWidget().setVisibility(View.GONE);
                ((HomeScreenActivity) context).getDeviceFragment().markerInfoFragment.titleBar.setVisibility(View.GONE);
                ((HomeScreenActivity) context).getDeviceFragment().markerInfoFragment.getDialog().getWindow().setLayout(width, height);
                isFullScreen = true;
            } else {

                ((HomeScreenActivity) context).getDeviceFragment().markerInfoFragment.tabHost.getTabWidget().setVisibility(View.VISIBLE);
                ((HomeScreenActivity) context).getDeviceFragment().markerInfoFragment.titleBar.setVisibility(View.VISIBLE);
                ((HomeScreenActivity) context).getDeviceFragment().markerInfoFragment.onStart();
                isFullScreen = false;

            }
        } else {
            ((StreetViewActivity) context).finish();
        }

    }
}
