/*
 * Maps a JSON array of position records to PositionHistoryModel objects in array order. Each field
 * is copied only when it is present and not JSON null, so absent values keep the model's defaults.
 */
package app.parse;

import com.callara.trackview.models.PositionHistoryModel;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PositionHistoryParser {

	public PositionHistoryParser() {

	}

	public ArrayList<PositionHistoryModel> parsePositionHistory(
			JSONArray positionHistoryArray) throws JSONException {

		JSONObject temp;
		ArrayList<PositionHistoryModel> positionHistoryList = new ArrayList<PositionHistoryModel>();
		PositionHistoryModel positionHistoryModel;
		for (int count = 0; count < positionHistoryArray.length(); count++) {
			// Elements must be JSON objects, because a non-object element gives null here and the
			// isNull call below fails.
			temp = positionHistoryArray.optJSONObject(count);
			positionHistoryModel = new PositionHistoryModel();
			if (!temp.isNull("Lat")) {
				positionHistoryModel.setLatitude(temp
						.optDouble("Lat"));
			}
			if (!temp.isNull("Lon")) {
				positionHistoryModel.setLongitude(temp
						.optDouble("Lon"));
			}
			if (!temp.isNull("ActualDate")) {
				positionHistoryModel.setActualDate(temp
						.optString("ActualDate"));
			}
			if (!temp.isNull("PinImage")) {
				positionHistoryModel.setPinImage(temp
						.optString("PinImage"));
			}
			if (!temp.isNull("PositionID")) {
				// The position and session ids are read as long values and AdditionalSessions as
				// an int; optLong and optInt return 0 for values they cannot convert.
				positionHistoryModel.setPositionId(temp
						.optLong("PositionID"));
			}
			// The lookup matches only a key spelled exactly SesstionID.
			if (!temp.isNull("SesstionID")) {
				positionHistoryModel.setSessionId(temp
						.optLong("SesstionID"));
			}
			if (!temp.isNull("AdditionalSessions")) {
				positionHistoryModel.setAdditionalSessions(temp
						.optInt("AdditionalSessions"));
			}
			if (!temp.isNull("ItemImage")) {
				positionHistoryModel.setItemImage(temp
						.optString("ItemImage"));
			}
			positionHistoryList.add(positionHistoryModel);
		}
		return positionHistoryList;
	}

}
