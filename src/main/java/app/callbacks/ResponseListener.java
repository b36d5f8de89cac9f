/*
 * Callback contract for API results, with one method per response shape, each handed the caller's
 * apicode along with the response.
 */
package app.callbacks;

import org.json.JSONArray;
import org.json.JSONObject;

public interface ResponseListener {


    public void handleStringResponse(int apicode, String response,int statuscode);

    public void handleArrayResponse(int apicode, JSONArray response);

    public void handleObjectResponse(int apicode, JSONObject response);

}
