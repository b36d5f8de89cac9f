/*
 * Shows a horizontal strip of geofence names with an autocomplete search box, and draws the chosen
 * geofence on a Google map as a circle, polygon or polyline. The host calls configure with the
 * fence list, the current fence and its index; onCreate takes the context and inflater from the
 * host activity. onCreateView then builds the strip and asks for the map, and onMapReady draws the
 * current fence. Taps on a strip item or a search suggestion replace geoFence and redraw it. The
 * map and root view are static, so they are shared by every instance, and onDestroyView clears
 * both.
 */
package app.dashboard;

import android.content.Context;
import android.os.Bundle;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.fragment.app.FragmentTransaction;

import com.brickhouse.trackview.R;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.PolylineOptions;
import com.callara.trackview.activities.HomeScreenActivity;
import com.callara.trackview.models.GeoFenceModel;

import app.util.AppUtils;
import app.util.Logger;

import java.util.ArrayList;

public class GeoFenceFragment extends androidx.fragment.app.Fragment implements View.OnClickListener,
		AdapterView.OnItemClickListener, com.google.android.gms.maps.OnMapReadyCallback {

	/**
	 * Null until onMapReady stores it and again after removeMap, so drawGeoFence and the
	 * map/satellite switches check it first.
	 */
	private static GoogleMap map;

	private Context context;

	private GeoFenceModel geoFence;

	private ArrayList<GeoFenceModel> geoFences;

	private LayoutInflater inflater;
	/**
	 * Kept across instances; onCreateView detaches any previous copy from its parent before
	 * inflating a new one.
	 */
	private static View cachedView;
	private HorizontalScrollView scrollView;

	private LinearLayout geoFenceList;
	private RelativeLayout searchButton;
	private RelativeLayout searchLayout;
	private AutoCompleteTextView searchField;
	private ArrayList<String> suggestions;
	/**
	 * Position in geoFences to highlight once the strip is built; set only by configure.
	 */
	private int selectedIndex;
	private String tag = GeoFenceFragment.class.getSimpleName();

	private LinearLayout mapSwitch;
	private TextView mapButton, satelliteButton;

	/**
	 * Each strip item's tag is its index in geoFences (set in populateList), so the tag selects
	 * the fence to draw and the item to highlight.
	 */
	private View.OnClickListener itemClickListener = new View.OnClickListener() {

		@Override
		public void onClick(View view) {
			geoFence = geoFences.get((int) view.getTag());
			drawGeoFence();
			highlightItem((int) view.getTag());
		}
	};

	/**
	 * The polyline is added even when empty, in which case a toast reports no path; the camera
	 * moves to the first point at zoom 12 only when at least one point exists.
	 */
	private void drawPath(PolylineOptions poly) {
		if (geoFence.getCoordinates().size() < 1) {
			AppUtils.showToast(context, context.getString(R.string.no_path));
		}

		map.addPolyline(poly);
		if (geoFence.getCoordinates().size() > 0) {
			map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getCoordinates().get(0).getLatitude(),
					geoFence.getCoordinates().get(0).getLongitude()), 12.0F));
		}
	}

	/**
	 * Names longer than 10 characters keep their first 10 plus the ellipsis string, e.g.
	 * "Warehouse 12" (12 chars) becomes "Warehouse " plus the ellipsis; a name of exactly 10 stays
	 * whole.
	 */
	private String ellipsize(String string) {
		if (string.length() > 10) {
			string = string.substring(0, 10) + context.getString(R.string.ellipsize);
		}
		return string;
	}

	/**
	 * Requires context to be a HomeScreenActivity; suggestions must exist before populateList,
	 * which fills it alongside the strip.
	 */
	private void initViews(View view) {
		((HomeScreenActivity) context).setTitleText(context.getResources().getString(R.string.geofences));
		scrollView = (HorizontalScrollView) view.findViewById(R.id.hsv_geofences);
		geoFenceList = (LinearLayout) view.findViewById(R.id.ll_geofence_list);
		searchButton = (RelativeLayout) view.findViewById(R.id.rl_search_btn);
		searchLayout = (RelativeLayout) view.findViewById(R.id.rl_search_layout);

		searchField = (AutoCompleteTextView) view.findViewById(R.id.tv_search);
		RelativeLayout searchClearButton = (RelativeLayout) view.findViewById(R.id.search_clear);

		mapButton = (TextView) view.findViewById(R.id.tv_map);
		satelliteButton = (TextView) view.findViewById(R.id.tv_satellite);
		mapSwitch = (LinearLayout) view.findViewById(R.id.ll_map_switch);
		searchButton.setOnClickListener(this);
		searchClearButton.setOnClickListener(this);

		mapButton.setOnClickListener(this);
		satelliteButton.setOnClickListener(this);
		// A threshold of 1 shows suggestions after the first typed character.
		searchField.setThreshold(1);
		searchField.setOnItemClickListener(this);
		suggestions = new ArrayList<>();
		populateList();
		((HomeScreenActivity) context).setOverlayVisible(false);

	}

	/**
	 * Compares each row's tag with the index; the match gets a visible underline, white text and a
	 * scroll to its left edge minus one item width (left 600, width 200 scrolls to 400), and every
	 * other row is greyed, underline hidden and drawables cleared.
	 */
	private void highlightItem(int highlighIndex) {
		for (int index = 0; index < geoFenceList.getChildCount(); index++) {
			LinearLayout parent = (LinearLayout) geoFenceList.getChildAt(index);
			TextView text = (TextView) (parent.getChildAt(0));
			View line = parent.getChildAt(1);
			if (highlighIndex == (int) parent.getTag()) {
				int scrollToWidth = parent.getLeft()
						- parent.getWidth();
				line.setVisibility(View.VISIBLE);
				text.setTextColor(getResources().getColor(R.color.color_ffffff));
				scrollView.scrollTo(scrollToWidth, 0);
			} else {
				line.setVisibility(View.GONE);
				text.setTextColor(getResources().getColor(R.color.color_76839f));
				text.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
			}
		}
	}

	/**
	 * Each row is tagged with its list position and its text with the full name, which onItemClick
	 * matches against, while only the shown text is shortened.
	 */
	private void populateList() {
		for (int i = 0; i < geoFences.size(); i++) {
			GeoFenceModel geoFenceModel = geoFences.get(i);
			View view = inflater.inflate(R.layout.horizontalscrollview_item, geoFenceList, false);
			LinearLayout item = (LinearLayout) view.findViewById(R.id.scroll_item_parent);
			TextView text = (TextView) view.findViewById(R.id.text);
			item.setTag(i);
			text.setTag(geoFenceModel.getGeoFenceName());
			text.setText(ellipsize(geoFenceModel.getGeoFenceName()));
			item.setOnClickListener(itemClickListener);
			geoFenceList.addView(view);
			suggestions.add(geoFenceModel.getGeoFenceName());
		}
		ArrayAdapter<String> adapter = new ArrayAdapter<>(context,
				android.R.layout.simple_list_item_1, suggestions);
		searchField.setAdapter(adapter);
		// Posting the highlight runs it after the new rows have had time to be laid out, so
		// getLeft and getWidth in highlightItem use measured positions rather than zero.
		scrollView.postDelayed(new Runnable() {
			@Override
			public void run() {
				highlightItem(selectedIndex);
			}
		}, 100);
	}

	/**
	 * Draws only when lat, lon and radius are all numbers; otherwise the map stays cleared and the
	 * camera does not move.
	 */
	private void drawCircle() {
		map.clear();
		if (!Double.valueOf(geoFence.getLat()).isNaN()
				&& !geoFence.getLon().isNaN()
				&& !geoFence.getRadius().isNaN()) {
			// Instantiates a new CircleOptions object +
			// center/radius
			com.google.android.gms.maps.model.CircleOptions circleOptions = new com.google.android.gms.maps.model.CircleOptions();
			// The stored radius is multiplied by 100 before use as the circle radius in metres, so
			// a radius of 5 gives a 500 m circle.
			circleOptions.center(new LatLng(geoFence.getLat(),
					geoFence.getLon().doubleValue())).radius(100 * geoFence.getRadius().doubleValue())
					.fillColor(getResources().getColor(R.color.map_fill_color)).strokeColor(getResources().getColor(R.color.map_stroke_color)).strokeWidth(5.0F);
			// Get back the mutable Circle
			com.google.android.gms.maps.model.Circle circle = map.addCircle(circleOptions);
			// The zoom is derived from the added circle by AppUtils.getZoomForCircle.
			map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getLat(), geoFence.getLon().doubleValue()),
					AppUtils.getZoomForCircle(circle)));
		}
	}

	/**
	 * Converts every coordinate to a LatLng and leaves the empty case to drawPath, which reports
	 * it.
	 */
	private void drawPolyline() {
		map.clear();
		ArrayList<LatLng> points = new ArrayList<>();
		PolylineOptions poly = new PolylineOptions();
		for (int index = 0; index < geoFence.getCoordinates().size(); index++) {
			Double lat = geoFence.getCoordinates().get(index).getLatitude();
			Double lon = geoFence.getCoordinates().get(index).getLongitude();
			points.add(new LatLng(lat, lon));
		}
		poly.addAll(points);
		poly.width(5.0F);
		poly.color(context.getResources().getColor(R.color.color_ff7f50));
		drawPath(poly);
	}

	/**
	 * Only called for closed paths, so the loop drops the last coordinate, which repeats the
	 * first: A, B, C, A gives A, B, C, and the polygon closes itself.
	 */
	private void drawPolygon() {
		map.clear();
		com.google.android.gms.maps.model.PolygonOptions polygonOptions = new com.google.android.gms.maps.model.PolygonOptions();
		for (int index = 0; index < geoFence.getCoordinates().size() - 1; index++) {
			Double lat = geoFence.getCoordinates().get(index).getLatitude();
			Double lon = geoFence.getCoordinates().get(index).getLongitude();
			polygonOptions.add(new LatLng(lat, lon));
		}
		polygonOptions.strokeColor(getResources().getColor(R.color.map_stroke_color));
		polygonOptions.strokeWidth(5.0F);
		polygonOptions.fillColor(getResources().getColor(R.color.map_fill_color));

		// With a single coordinate the loop adds no points, so the view centres on the fence's
		// lat/lon instead.
		if (polygonOptions.getPoints() == null || polygonOptions.getPoints().isEmpty()) {
			map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getLat(),
					geoFence.getLon().doubleValue()), 100.0F));
		} else {
			map.addPolygon(polygonOptions);
			map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getCoordinates().get(0).getLatitude(),
					geoFence.getCoordinates().get(0).getLongitude()), 16.0F));
		}
	}

	/**
	 * Switches to the plain map type and recolours the toggle so the map label is white; does
	 * nothing before the map is ready.
	 */
	private void showMapView() {
		if (map != null) {
			// normal map type
			map.setMapType(GoogleMap.MAP_TYPE_NORMAL);
			satelliteButton.setTextColor(context.getResources().getColor(R.color.map_view_switcher_color));
			mapButton.setTextColor(context.getResources().getColor(R.color.color_ffffff));
			mapSwitch.setBackgroundResource(R.drawable.toggle_right_pressed);
		}
	}

	/**
	 * Hybrid type shows satellite imagery with labels; the toggle colours are swapped relative to
	 * showMapView.
	 */
	private void showSatelliteView() {
		if (map != null) {
			// hybrid map type
			map.setMapType(GoogleMap.MAP_TYPE_HYBRID);
			mapButton.setTextColor(context.getResources().getColor(R.color.map_view_switcher_color));
			satelliteButton.setTextColor(context.getResources().getColor(R.color.color_ffffff));
			mapSwitch.setBackgroundResource(R.drawable.toggle_left_pressed);
		}
	}

	private void drawGeoFence() {
		// Without a map yet, onMapReady draws the chosen fence.
		if (map == null) {
			return;
		}
		// A fence with no coordinate list is handled in the else branch by centring on its
		// lat/lon.
		if (geoFence.getCoordinates() != null) {
			// The type check ignores case, so both "c" and "C" draw a circle.
			if (geoFence.getGeoFenceType().equalsIgnoreCase("c")) {
				drawCircle();
			} else {
				// a closed path (first point equals last point) is drawn as a polygon, and no
				// points at all go to drawPolyline, which says there is no path
				if (!geoFence.getCoordinates().isEmpty() && geoFence.getCoordinates().get(0).getLatitude()
						.equals(geoFence.getCoordinates().get(geoFence.getCoordinates().size() - 1).getLatitude())
						&& geoFence.getCoordinates().get(0).getLongitude()
								.equals(geoFence.getCoordinates().get(geoFence.getCoordinates().size() - 1).getLongitude())) {
					drawPolygon();

				} else {
					drawPolyline();
				}
			}
		} else {
			map.clear();
			map.moveCamera(com.google.android.gms.maps.CameraUpdateFactory.newLatLngZoom(new LatLng(geoFence.getLat(),
					geoFence.getLon().doubleValue()), 100.0F));
		}
	}

	/**
	 * Asks for the map only when none is held; the map fragment comes from the inflated layout and
	 * its callback is onMapReady.
	 */
	private void setupMap() {
		if (map == null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map_geofence);
			if (mapFragment != null) {
				mapFragment.getMapAsync(this);
			}
		}
	}

	/**
	 * Removing the map first leaves the static map null, so the next onCreateView's setupMap
	 * requests a fresh one.
	 */
	@Override
	public void onDestroyView() {
		if (map != null) {
			removeMap();
		}
		cachedView = null;
		super.onDestroyView();
	}

	/**
	 * Detaching the cached view from its old parent keeps it from still being attached when a new
	 * view is returned; an inflation error is only logged.
	 */
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		((HomeScreenActivity) context).hideDevicesLabel();
		if (cachedView != null) {
			ViewGroup parent = (ViewGroup) cachedView.getParent();
			if (parent != null)
				parent.removeView(cachedView);
		}
		try {
			cachedView = inflater.inflate(R.layout.fragment_geofence, container, false);
		} catch (InflateException e) {
			Logger.error(tag, e.getMessage());
		}
		initViews(cachedView);
		setupMap();
		return cachedView;
	}

	/**
	 * Must run before the view is created, since populateList iterates geoFences and the highlight
	 * uses index; the context set here is replaced in onCreate.
	 */
	public void configure(Context context, GeoFenceModel geoFence, ArrayList<GeoFenceModel> geoFences, int index) {
		this.context = context;
		this.geoFence = geoFence;
		this.geoFences = geoFences;
		this.selectedIndex = index;
	}

	/**
	 * Stores the map in the static field and draws whichever fence is current, then hides the map
	 * toolbar.
	 */
	@Override
	public void onMapReady(GoogleMap googleMap) {
		map = googleMap;
		if (map != null) {
			drawGeoFence();
		} else {
			GooglePlayServicesUtil.isGooglePlayServicesAvailable(context);
		}
		map.getUiSettings().setMapToolbarEnabled(false);

	}

	/**
	 * The host must be a HomeScreenActivity; its context field supplies the inflater used for the
	 * strip rows.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = ((HomeScreenActivity) getActivity()).context;
		inflater = LayoutInflater.from(context);
	}

	/**
	 * commitAllowingStateLoss lets the removal go through even after the host has saved its state;
	 * clearing map makes setupMap request a new one later.
	 */
	public void removeMap() {
		if (map != null) {
			SupportMapFragment mapFragment = (SupportMapFragment) getChildFragmentManager()
					.findFragmentById(R.id.map_geofence);
			if (mapFragment != null) {
				FragmentTransaction ft = getChildFragmentManager().beginTransaction();
				ft.remove(mapFragment);
				ft.commitAllowingStateLoss();
			}
			map = null;
		}
	}

	/**
	 * The search button swaps the strip for the search field and opens the keyboard; clear empties
	 * the field, restores the strip and hides the keyboard.
	 */
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
			case R.id.rl_search_btn:
				searchButton.setVisibility(View.GONE);
				searchLayout.setVisibility(View.VISIBLE);
				AppUtils.showKeyboard(context, searchField);
				scrollView.setVisibility(View.GONE);
				searchField.requestFocus();
				break;
			case R.id.search_clear:
				searchField.setText(context.getResources().getString(R.string.empty_str));
				searchButton.setVisibility(View.VISIBLE);
				searchLayout.setVisibility(View.GONE);
				scrollView.setVisibility(View.VISIBLE);
				AppUtils.hideKeyboard(context, searchField);
				break;
			case R.id.tv_map:
				showMapView();
				break;
			case R.id.tv_satellite:
				showSatelliteView();
				break;

			default:
				break;
		}
	}

	/**
	 * Closes the search UI, picks the fence named by the suggestion, redraws it and highlights the
	 * matching strip item.
	 */
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		AppUtils.hideKeyboard(context, searchField);
		searchButton.setVisibility(View.VISIBLE);
		searchLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
		// The suggestion row is a plain TextView from simple_list_item_1, holding the full
		// geofence name.
		String searchFieldValue = ((TextView) view).getText().toString();
		// Stops at the first name matching case-insensitively; if none matches, geoFence ends as
		// the last entry, and with an empty list it stays unchanged.
		for (int index = 0; index < geoFences.size(); index++) {
			geoFence = geoFences.get(index);
			if (geoFence.getGeoFenceName().equalsIgnoreCase(searchFieldValue)) {
				break;
			}
		}
		drawGeoFence();
		// Matches rows by the full name in the text tag, and scrolls to the row's left edge minus
		// 1.5 widths (left 600, width 200 scrolls to 300); unlike highlightItem, other rows keep
		// their drawables.
		for (int index = 0; index < geoFenceList.getChildCount(); index++) {
			LinearLayout parent1 = (LinearLayout) geoFenceList.getChildAt(index);
			TextView text = (TextView) (parent1.getChildAt(0));
			View line = parent1.getChildAt(1);
			if (searchFieldValue.equalsIgnoreCase(text.getTag().toString())) {
				int scrollToWidth = parent1.getLeft()
						- (int) (parent1.getWidth() * 1.5);
				line.setVisibility(View.VISIBLE);
				text.setTextColor(getResources().getColor(R.color.color_ffffff));
				scrollView.scrollTo(scrollToWidth, 0);
			} else {
				text.setTextColor(getResources().getColor(R.color.color_76839f));
				line.setVisibility(View.GONE);
			}
		}

	}
}
