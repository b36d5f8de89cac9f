/*
 * Builds an ItemDetailModel from an item-detail JSON object and fills in two display strings.
 * parseItemDetail first stores the given context, which getDirectionName needs for its localized
 * labels. It then lets Gson map the object onto the model and sets a compass label from the
 * numeric direction and a duration from the start date to the last activity.
 */
package app.parse;

import android.content.Context;

import com.google.gson.Gson;
import app.util.AppUtils;

import com.brickhouse.trackview.R;
import com.callara.trackview.models.ItemDetailModel;

import org.json.JSONException;
import org.json.JSONObject;

public class ItemDetailParser {
	private Context context;

	/**
	 * Open intervals pick the diagonal labels and the closed gaps between them pick the cardinal
	 * ones: 45 gives north-east, 100 east, 200 south, 300 west and 350 north-west. Values of 10 or
	 * less, or 390 or more, fall through to north.
	 */
	private String getDirectionName(int direction) {
		if (direction > 10 && direction < 90) {
			return context.getString(R.string.north_east);
		} else if (direction > 110 && direction < 190) {
			return context.getString(R.string.south_east);
		} else if (direction > 210 && direction < 290) {
			return context.getString(R.string.south_west);
		} else if (direction > 310 && direction < 390) {
			return context.getString(R.string.north_west);
		} else if (direction < 390 && direction > 10) {
			if (direction >= 90 && direction <= 110) {
				return context.getString(R.string.east);
			} else if (direction >= 190 && direction <= 210) {
				return context.getString(R.string.south);
			} else if (direction >= 290 && direction <= 310) {
				return context.getString(R.string.west);
			} else {
				return context.getString(R.string.dash);
			}
		} else {
			return context.getString(R.string.north);
		}
	}

	public ItemDetailModel parseItemDetail(Context context, JSONObject result) throws JSONException {
		// Must happen before getDirectionName runs, because that method reads this field.
		this.context = context;
		// The whole JSON object is deserialized through Gson. The direction and duration fields are
		// derived afterwards.
		ItemDetailModel itemDetailModel = new Gson().fromJson(
				result.toString(), ItemDetailModel.class);
		itemDetailModel.setDirectionString(getDirectionName(itemDetailModel
				.getDirection()));
		// formatDuration returns an empty string when either date does not parse with the
		// dateTimeFormat pattern.
		itemDetailModel.setDuration(AppUtils.formatDuration(itemDetailModel
				.getStartDate(), itemDetailModel.getLastActivity(),
				context.getString(R.string.hours),
				context.getString(R.string.minutes)));
		return itemDetailModel;
	}
}
