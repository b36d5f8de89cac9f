/*
 * Volley request that sends an optional JSON string body and turns the reply into a JSONObject for
 * the listener, logging the URL and fetch time via AppUtils.writeLog. A reply that is not valid
 * JSON is still delivered as a success, wrapped as {"data": "<escaped text>"}, so a plain-text
 * reply reaches callers as an object. Responses are not cached, and each request sends a JSON
 * Content-Type header.
 */
package app.api;

import com.android.volley.NetworkResponse;
import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.ParseError;
import com.android.volley.AuthFailureError;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

import app.util.AppUtils;

public class JsonObjectApiRequest extends Request<JSONObject> {

    private Response.Listener<JSONObject> listener;
    private String body;

    private long startTime;
    private String url;

    public JsonObjectApiRequest(int method, String url, String requestBody, Response.Listener<JSONObject> listener,
                                Response.ErrorListener errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = requestBody;
        setShouldCache(false);
        this.url = url;
        // The clock starts at construction, so time spent waiting in the queue counts toward the
        // logged time.
        startTime = System.nanoTime();
    }

    @Override
    protected Response<JSONObject> parseNetworkResponse(NetworkResponse response) {

        long endTime = System.nanoTime();

        // For example, 1,999,000,000 ns elapsed, divided by 1,000,000 with integer division, is
        // logged as 1999ms.
        AppUtils.writeLog("\n********************************************************************"
                + "\nAPI_URL:" + url
                + "\nTIME_TAKEN_TO_FETCH_RESPONSE:" + (endTime - startTime) / 1000000 + "ms");

        String jsonString;
        try {
            jsonString = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
            return Response.success(new JSONObject(jsonString), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));
        } catch (UnsupportedEncodingException e) {
            return Response.error(new ParseError(e));
        } catch (JSONException je) {
            try {
                // Non-JSON body: wrap it as an escaped string under "data"
                String body = new String(response.data, com.android.volley.toolbox.HttpHeaderParser.parseCharset(response.headers));
                // Escaping keeps quotes and newlines in the reply from ending the JSON string
                // early, so new JSONObject can parse the wrapper. For example, a body of He said
                // "hi" becomes {"data":"He said \"hi\""}.
                body = org.apache.commons.lang3.StringEscapeUtils.escapeJson(body);
                body = "{\"data\":\"" + body + "\"}";

                return Response.success(new JSONObject(body), com.android.volley.toolbox.HttpHeaderParser.parseCacheHeaders(response));

            } catch (Exception e) {
                return Response.error(new ParseError(e));
            }
        }
    }

    @Override
    protected void deliverResponse(JSONObject response) {
        listener.onResponse(response);
    }

    @Override
    public byte[] getBody() throws AuthFailureError {
        // A null or empty body falls back to Volley's default body; otherwise the string's bytes
        // are sent in the platform default charset.
        if (body == null || body.equals("")) {
            return super.getBody();
        } else {
            return body.getBytes();
        }
    }

    @Override
    public Map<String, String> getHeaders() {
        Map headers = new HashMap<>();

        headers.put("Content-Type", "application/json");

        return headers;
    }

}
