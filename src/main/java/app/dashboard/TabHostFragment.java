package app.dashboard;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import app.util.AppConstants;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import com.google.gson.Gson;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;

/**
 * Hosts a tab's child fragments in R.id.tabfragmentframe. Back presses from the key listener and
 * from the local broadcast both go through handleBack.
 */
public class TabHostFragment extends Fragment {

	private Context context;
	private int  itemId;
	
    /**
     * Lets other screens trigger the same back handling by sending a local broadcast whose action
     * is the R.string.send text.
     */
    private BroadcastReceiver backReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleBack();
            	
            }
        };
    
    @Override
    public void onPause() {

        super.onPause();

        // Unregisters the receiver that onResume registers; the two calls must stay paired so the
        // receiver is never registered twice.
        LocalBroadcastManager.getInstance(context).unregisterReceiver(backReceiver);

    }

    @Override
    public void onResume() {

        super.onResume();

        // Senders must broadcast with exactly this action string or the receiver never fires.
        LocalBroadcastManager.getInstance(context).registerReceiver(backReceiver, new IntentFilter(context.getString(R.string.send)));

        setupBackKeyListener();

    }

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View view = inflater.inflate(R.layout.tab2fragment, container, false);
		// The first child is always a GeofenceFragment, handed the same ItemId this fragment
		// received.
		Fragment fragment = new GeofenceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ItemId", itemId);
        fragment.setArguments(bundle);
		addTabFragment(fragment);
		return view;
	}
    
	public void addTabFragment(Fragment fragment) {
		// The simple class name serves as both the fragment tag and the back-stack entry name.
		String fragTag = fragment.getClass().getSimpleName();
        FragmentTransaction fragTran = getChildFragmentManager().beginTransaction();
		fragTran.replace(R.id.tabfragmentframe, fragment, fragTag);
		fragTran.addToBackStack(fragTag);
		fragTran.commit();
	}
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        context = getActivity();
        // The stored context is needed by handleBack and by the receiver registration in onResume, so
        // both depend on onCreate having run first.
        itemId = getArguments().getInt("ItemId");
    }
	
	
	/**
	 * Pop Fragment start
	 */
	private void popFragmentBackStack() {
        getChildFragmentManager().popBackStack();
    }

    /**
     * Pop Fragment end
     */

    /**
     * Fragment back navigation start
     */

    private void setupBackKeyListener() {
        // In tablet mode no key listener is set and the back key is not intercepted here.
        if (!AppConstants.tabletMode) {
            // The root view must be focusable and hold focus, or it receives no key events.
            getView().setFocusableInTouchMode(true);
            getView().requestFocus();
            getView().setOnKeyListener(new View.OnKeyListener() {

                @Override
                public boolean onKey(View v, int keyCode, KeyEvent event) {
                    // Only ACTION_DOWN is handled, so one press makes one back step rather than
                    // two.
                    if (event.getAction() == KeyEvent.ACTION_DOWN) {
                        switch (keyCode) {

                            case KeyEvent.KEYCODE_BACK:
                                handleBack();
                                return true;

                        }

                    }

                    return false;
                }

            });

        }

    }
    
    /**
     * The "currentFrag" preference holds a JSON-encoded name. For GeoFenceMapFragment, one entry
     * is popped and the preference is cleared. Otherwise getParentFragment() must be a MarkerInfoFragment and
     * context a HomeScreenActivity.
     */
    protected void handleBack() {
    	String prefFrag=((HomeScreenActivity) this.context).getPrefs().getString(
                "currentFrag", "");
        Gson gson=new  Gson();
        String fragName=gson.fromJson(prefFrag,String.class);
        if (fragName!=null&&fragName.equalsIgnoreCase(GeoFenceMapFragment.class.getSimpleName())) {
        	popFragmentBackStack();
            ((HomeScreenActivity) this.context).removePreference("currentFrag");

        } else {
            ((MarkerInfoFragment)getParentFragment()).handleBackNavigation();

        }
	 
	}
	
	/**
     * Fragment back navigation end
     */


}
