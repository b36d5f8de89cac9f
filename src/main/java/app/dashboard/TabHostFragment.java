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

import androidx.fragment.app.d_2;
import androidx.fragment.app.n;

import app.util.AppConstants;

import b.k.a.a_2;
import c.c.b.e_2;

import com.brickhouse.trackview.R;
import com.callara.trackview.activities.HomeScreenActivity;

/**
 * Hosts a tab's child fragments in R.id.tabfragmentframe. Back presses from the key listener and
 * from the local broadcast both go through handleBack.
 */
public class TabHostFragment extends d_2 {

	private Context context;
	private int  itemId;
	
    /**
     * Lets other screens trigger the same back handling by sending a local broadcast whose action
     * is the R.string.send text.
     */
    private BroadcastReceiver contextReceiver = new BroadcastReceiver() {

            @Override
            public void onReceive(Context context, Intent intent) {
                handleBack();
            	
            }
        };
    
    @Override
    public void P() {

        super.P();

        // Unregisters the receiver that Q registers; the two calls must stay paired so the
        // receiver is never registered twice.
        a_2.a(context).a(contextReceiver);

    }

    @Override
    public void Q() {

        super.Q();

        // Senders must broadcast with exactly this action string or the receiver never fires.
        a_2.a(context).a(contextReceiver, new IntentFilter(context.getString(R.string.send)));

        setupBackKeyListener();

    }

	@Override
	public View a(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// Defines the xml file for the fragment
		View view = inflater.inflate(R.layout.tab2fragment, container, false);
		// The first child is always a GeofenceFragment, handed the same ItemId this fragment
		// received.
		d_2 fragment = new GeofenceFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("ItemId", itemId);
        fragment.m(bundle);
		addTabFragment(fragment);
		return view;
	}
    
	public void addTabFragment(d_2 fragment) {
		// The simple class name serves as both the fragment tag and the back-stack entry name.
		String fragTag = fragment.getClass().getSimpleName();
        n fragTran = j().a();
		fragTran.b(R.id.tabfragmentframe, fragment, fragTag);
		fragTran.a(fragTag);
		fragTran.a();
	}
	
	@Override
    public void c(Bundle savedInstanceState) {
        super.c(savedInstanceState);
        context = d();
        // The stored context is needed by handleBack and by the receiver registration in Q, so
        // both depend on c having run first.
        itemId = i().getInt("ItemId");
    }
	
	
	/**
	 * Pop Fragment start
	 */
	private void popFragmentBackStack() {
        j().f();
    }

    /**
     * Pop Fragment end
     */

    /**
     * Fragment back navigation start
     */

    private void setupBackKeyListener() {
        // In offline mode no key listener is set and the back key is not intercepted here.
        if (!AppConstants.offlineMode) {
            // The root view must be focusable and hold focus, or it receives no key events.
            B().setFocusableInTouchMode(true);
            B().requestFocus();
            B().setOnKeyListener(new View.OnKeyListener() {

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
     * is popped and the preference is cleared. Otherwise t() must be a MarkerInfoFragment and
     * context a HomeScreenActivity.
     */
    protected void handleBack() {
    	String prefFrag=((HomeScreenActivity) this.context).getPrefs().getString(
                "currentFrag", "");
        e_2 helper=new  e_2();
        String fragName=helper.a(prefFrag,String.class);
        if (fragName!=null&&fragName.equalsIgnoreCase(GeoFenceMapFragment.class.getSimpleName())) {
        	popFragmentBackStack();
            ((HomeScreenActivity) this.context).removePreference("currentFrag");

        } else {
            ((MarkerInfoFragment)t()).handleBackNavigation();

        }
	 
	}
	
	/**
     * Fragment back navigation end
     */


}
