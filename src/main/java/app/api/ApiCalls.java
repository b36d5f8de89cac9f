/*
 * Sends JSON requests to the API through the application's Volley queue and reports each outcome
 * to a ResponseListener tagged with the caller's requestId. Both methods check the network first,
 * then look up the endpoint's method and path in api_list.properties by the api key. They build
 * the URL from apiRoot and enqueue a JsonObjectApiRequest or JsonArrayApiRequest. Successes go to
 * handleObjectResponse or handleArrayResponse; every failure goes to handleStringResponse with a
 * message and a numeric code.
 */
package app.api;

import android.content.Context;
import android.util.Log;

import com.android.volley.Response;
import com.android.volley.ServerError;
import com.android.volley.VolleyError;
import app.util.AppConstants;
import app.util.AppUtils;
import app.util.ConfigLoader;
import app.util.ServiceConfig;
import app.callbacks.ResponseListener;

import com.callara.trackview.application.TrackViewApplication;

import java.nio.charset.StandardCharsets;

import org.json.JSONArray;
import org.json.JSONObject;

public class ApiCalls {

    /**
     * Result codes passed to handleStringResponse: 0 means no network, 1 means a general failure
     * or null body, 2 means an error not of type ServerError, and 3 means the permission text was found in
     * the error body.
     */
    public static void getApiObject(final String api, final String requestBody, final ResponseListener callback, final Context context, final int requestId) {
        if (AppUtils.isNetworkAvailable(context)) {
            Log.d("getAPICallFromAPIFile", AppConstants.apiRoot);

            // A missing config entry for the key ends the call with code 1 before anything is
            // queued.
            ServiceConfig serviceConfig = ConfigLoader.loadConfig(context, api, "api_list.properties");
            if (serviceConfig == null) {
                callback.handleStringResponse(requestId, "", 1);
                return;
            }
            // The URL is apiRoot followed by the config's baseUrl and then the token text.
            String url = AppConstants.apiRoot + serviceConfig.baseUrl + "YOUR_API_TOKEN";
            // Login is requested without the token
            if ("login".equals(api))
                url = AppConstants.apiRoot + serviceConfig.baseUrl;

            JsonObjectApiRequest request = new JsonObjectApiRequest(serviceConfig.method, url, requestBody, new Response.Listener<JSONObject>() {
                @Override
                public void onResponse(JSONObject response) {
                    if (response != null) {
                        callback.handleObjectResponse(requestId, response);
                    } else {
                        callback.handleStringResponse(requestId, "", 1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    // For example, a server reply whose body includes the permission sentence
                    // gives code 3, and any other server error gives 1. A timeout or connection
                    // error, which is not a ServerError, gives 2.
                    if (volleyError instanceof ServerError) {
                        // A ServerError without networkResponse has no body to match: code 1.
                        if (((ServerError) volleyError).networkResponse == null) {
                            // Prefixing with "" turns a null message into the text "null" instead
                            // of passing null.
                            callback.handleStringResponse(requestId, "" + volleyError.getMessage(), 1);
                            return;
                        }
                        // The body is decoded as UTF-8, whatever the response headers say, before
                        // the text search.
                        String errorResponse = new String(((ServerError) volleyError).networkResponse.data, StandardCharsets.UTF_8);
                        if (errorResponse.contains("This user does not have access permission")) {
                            callback.handleStringResponse(requestId, "" + volleyError.getMessage(), 3);
                        } else {
                            callback.handleStringResponse(requestId, "" + volleyError.getMessage(), 1);
                        }
                    } else {
                        callback.handleStringResponse(requestId, "" + volleyError.getMessage(), 2);
                    }
                }
            });

            // Volley runs the request off the calling thread, and the listeners above are invoked
            // later with its result.
            TrackViewApplication.getInstance().addToRequestQueue(request);
        } else {
            callback.handleStringResponse(requestId, "", 0);
        }
    }

    /**
     * Follows the same flow for endpoints that return a JSON array, except that the token text is
     * always added and every Volley error is reported as code 1 without looking at the body.
     */
    public static void getApiArray(final String api, final String requestBody, final ResponseListener callback, final Context context, final int requestId) {
        if (AppUtils.isNetworkAvailable(context)) {

            ServiceConfig serviceConfig = ConfigLoader.loadConfig(context, api, "api_list.properties");
            if (serviceConfig == null) {
                callback.handleStringResponse(requestId, "", 1);
                return;
            }
            JsonArrayApiRequest request = new JsonArrayApiRequest(serviceConfig.method, AppConstants.apiRoot + serviceConfig.baseUrl + "YOUR_API_TOKEN", requestBody, new Response.Listener<JSONArray>() {
                @Override
                public void onResponse(JSONArray response) {
                    if (response != null) {
                        callback.handleArrayResponse(requestId, response);
                    } else {
                        callback.handleStringResponse(requestId, "", 1);
                    }
                }
            }, new Response.ErrorListener() {
                @Override
                public void onErrorResponse(VolleyError volleyError) {
                    callback.handleStringResponse(requestId, "" + volleyError.getMessage(), 1);
                }
            });

            TrackViewApplication.getInstance().addToRequestQueue(request);

        } else {
            callback.handleStringResponse(requestId, "", 0);
        }
    }

}
