/*
 * Checks which status code ApiCalls passes to handleStringResponse when a call fails. The code is
 * 2 when the server cannot be reached and 1 when the API name is not one ApiCalls knows. call
 * records the status code, or -1 if an object answer arrives, and waits for the first entry.
 */
package app.api;

import static org.junit.Assert.assertEquals;

import app.callbacks.ResponseListener;
import app.util.AppConstants;

import com.callara.trackview.AppTestCase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;

public class ApiCallsTest extends AppTestCase {

    /**
     * Filled by the listener on the main looper, which waitFor runs, so the list is read only
     * after the callback has added to it.
     */
    private final List<Integer> codes = new ArrayList<>();

    private int call(String api) {
        ApiCalls.getApiObject(api, "{\"UserName\":\"demo\",\"Password\":\"demo123\"}", new ResponseListener() {
            public void handleStringResponse(int apicode, String response, int statuscode) {
                codes.add(statuscode);
            }
            public void handleArrayResponse(int apicode, JSONArray response) {
            }
            public void handleObjectResponse(int apicode, JSONObject response) {
                codes.add(-1);
            }
        }, context, 0);
        waitFor(() -> !codes.isEmpty());
        return codes.get(0);
    }

    @Test
    public void unreachableServerIsCodeTwo() throws Exception {
        // A port that was just closed refuses the connection, which is the unreachable case.
        AppConstants.apiRoot = "http://127.0.0.1:" + closedPort() + "//APIV3";
        assertEquals(2, call("login"));
    }

    @Test
    public void apiMissingFromTheListIsCodeOne() {
        // apiRoot still points at the running stub server here, so only the unknown name can cause
        // the failure.
        assertEquals(1, call("unlisted"));
    }
}
