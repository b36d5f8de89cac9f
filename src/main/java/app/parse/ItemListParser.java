/*
 * Maps a JSON array of tracked items to ItemListModel objects in array order. parseItemList copies
 * each field that is present and not JSON null, including a nested last valid position converted
 * to a LatLonModel. Absent or null fields keep the model's defaults.
 */
package app.parse;

import com.callara.trackview.models.ItemListModel;
import com.callara.trackview.models.LatLonModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ItemListParser {

	public ItemListParser() {

	}

	public ArrayList<ItemListModel> parseItemList(JSONArray itemListArray) throws JSONException {

		JSONObject temp, latLong;
		ArrayList<ItemListModel> itemList = new ArrayList<ItemListModel>();
		ItemListModel itemListModel;
		for (int count = 0; count < itemListArray.length(); count++) {
			// Each element must be a JSON object, because optJSONObject gives null otherwise and
			// the isNull call below then fails.
			temp = itemListArray.optJSONObject(count);
			itemListModel = new ItemListModel();
			// isNull is true both for a missing key and for an explicit JSON null, so either case
			// leaves the setter uncalled.
			if (!temp.isNull("ItemName")) {
				itemListModel.setItemName(temp
						.optString("ItemName"));
			}
			if (!temp.isNull("IMEI")) {
				itemListModel.setImei(temp.optString("IMEI"));
			}
			if (!temp.isNull("ItemImage")) {
				itemListModel.setItemImg(temp
						.optString("ItemImage"));
			}
			if (!temp.isNull("ItemColor")) {

				itemListModel.setItemColor(temp
						.optString("ItemColor"));

			}
			if (!temp.isNull("LastValidPosition")) {
				// When present and not null, LastValidPosition must be an object. Lat, Lon and Alt
				// are each copied only if present, so a position without Alt keeps the
				// LatLonModel's default altitude.
				latLong = temp.optJSONObject("LastValidPosition");
				LatLonModel latLonModel = new LatLonModel();
				if (!latLong.isNull("Lat")) {
					latLonModel.setLatitude(latLong.optDouble("Lat"));
				}
				if (!latLong.isNull("Lon")) {
					latLonModel.setLongitude(latLong.optDouble("Lon"));
				}
				if (!latLong.isNull("Alt")) {
					latLonModel.setAltitude(latLong.optDouble("Alt"));
				}

				itemListModel.setLastValidPos(latLonModel);

			}
			
			if (!temp.isNull("LastReported")) {
				itemListModel.setLastReported(temp.optString("LastReported"));
			}
			
			if (!temp.isNull("PinImage")) {
				itemListModel.setPinImg(temp.optString("PinImage"));
			}

			if (!temp.isNull("ItemID")) {
				// optInt converts numeric strings, so "42" and 42 both give 42, while a
				// non-numeric value gives 0.
				itemListModel.setItemId(temp.optInt("ItemID"));
			}

			itemList.add(itemListModel);
		}
		return itemList;
	}

}
