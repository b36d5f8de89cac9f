/*
 * Converts a JSON array of geofence objects into GeoFenceModel entries sorted by name.
 * parseGeoFences reads the id, name, type and buffer fields as required, and the radius, centre
 * and coordinate list as optional. It then sorts the list with the inner name comparator before
 * returning it.
 */
package app.parse;

import com.callara.trackview.models.GeoFenceModel;
import com.callara.trackview.models.LatLonModel;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GeoFenceParser {

	/**
	 * Uses the natural String order of getGeoFenceName, which is case-sensitive, so "Zone" sorts
	 * before "area".
	 */
	private class GeoFenceNameComparator implements Comparator<GeoFenceModel> {

		@Override
		public int compare(GeoFenceModel o1, GeoFenceModel o2) {
			return o1.getGeoFenceName().compareTo(
					o2.getGeoFenceName());
		}

	}

	public GeoFenceParser() {

	}

	public ArrayList<GeoFenceModel> parseGeoFences(JSONArray geoFenceArray)
			throws JSONException {
		JSONObject temp;
		ArrayList<GeoFenceModel> geoFenceList = new ArrayList<GeoFenceModel>();
		GeoFenceModel geoFenceModel;
		for (int count = 0; count < geoFenceArray.length(); count++) {
			temp = geoFenceArray.optJSONObject(count);
			geoFenceModel = new GeoFenceModel();
			// getInt and getString throw JSONException when the key is missing, so one incomplete
			// entry aborts the whole parse, while optDouble for Radius yields NaN instead.
			geoFenceModel.setGeoFenceId(temp
					.getInt("GeoFenceID"));
			geoFenceModel.setGeoFenceName(temp
					.getString("GeoFenceName"));
			geoFenceModel.setGeoFenceType(temp
					.getString("GeoFenceType"));
			geoFenceModel.setRouteBuffer(temp
					.getString("RouteBuffer"));
			geoFenceModel.setRadius(temp
					.optDouble("Radius"));
			// opt returns null only when the key is absent; an explicit JSON null comes back as
			// JSONObject.NULL, passes this check, and optDouble then gives NaN.
			if (temp.opt("Lat") != null) {
				geoFenceModel.setLat(temp.optDouble("Lat"));
			}
			if (temp.opt("Lon") != null) {
				geoFenceModel.setLon(temp.optDouble("Lon"));
			}
			if (temp.optJSONArray("Coordinates") != null) {
				ArrayList<LatLonModel> coordinates = new ArrayList<LatLonModel>();
				JSONArray coordinatesArray = temp
						.optJSONArray("Coordinates");
				for (int index = 0; index < coordinatesArray.length(); index++) {
					JSONObject latlngObject = coordinatesArray
							.getJSONObject(index);
					LatLonModel latLngModel = new LatLonModel();
					// A point whose Lat is missing or exactly 0 is still added, with latitude and
					// longitude left unset, so list indexes stay aligned with the JSON array.
					if (latlngObject.optDouble(
							"Lat", 0) != 0) {
						latLngModel.setLatitude(latlngObject
								.getDouble("Lat"));
						latLngModel.setLongitude(latlngObject
								.getDouble("Lon"));

					}
					coordinates.add(latLngModel);
				}
				geoFenceModel.setCoordinates(coordinates);
			}
			geoFenceList.add(geoFenceModel);
		}
		Collections.sort(geoFenceList, new GeoFenceNameComparator());
		return geoFenceList;
	}

}
