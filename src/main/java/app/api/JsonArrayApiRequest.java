package app.api;

import c.a.a.g;
import c.a.a.h;
import c.a.a.j;
import c.a.a.o.d_2;

import java.io.UnsupportedEncodingException;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

import app.util.AppUtils;

/**
 * Request whose reply is parsed as a JSONArray.
 */
public class JsonArrayApiRequest extends h<JSONArray> {

    private j.b_2<JSONArray> listener;
    private String body;

    private long startTime;
    private String url;

    public JsonArrayApiRequest(int method, String url, String requestBody, j.b_2<JSONArray> listener,
                               j.a_2 errorListener) {
        super(method, url, errorListener);
        this.listener = listener;
        this.body = requestBody;
        a(false);
        this.url = url;
        // Set at construction, so the logged time includes any wait in the request queue.
        startTime = System.nanoTime();
    }

    @Override
    protected j<JSONArray> a(g response) {
        long elapsedTime = System.nanoTime();
        // Nanoseconds divided by 1,000,000 give milliseconds; for example, 250,000,000 ns logs as
        // 250ms.
        AppUtils.writeLog("\n********************************************************************"
                + "\nAPI_URL:" + url
                + "\nTIME_TAKEN_TO_FETCH_RESPONSE:" + (elapsedTime - startTime) / 1000000 + "ms");
        String jsonString;
        try {
            jsonString = new String(response.a, c.a.a.r.d_2.a(response.b));
            return j.a(new JSONArray(jsonString), c.a.a.r.d_2.a(response));
        } catch (UnsupportedEncodingException e) {
            return j.a(new d_2(e));
        } catch (JSONException je) {
            // Only a JSON parse failure reaches this block, and any exception inside it becomes an
            // error result.
            try {
                // Non-JSON body: wrap it as an escaped string under "data"
                String body = new String(response.a, c.a.a.r.d_2.a(response.b));
                body = e.a.a.a.b_2.a(body);
                body = "{\"data\":\"" + body + "\"}";

                return j.a(new JSONArray(body), c.a.a.r.d_2.a(response));

            } catch (Exception e) {
                return j.a(new d_2(e));
            }
        }

    }

    @Override
    protected void a(JSONArray response) {
        listener.a(response);
    }

    @Override
    public byte[] a() {
        // A null or empty body defers to the superclass. Any other body is encoded with the
        // platform default charset.
        if (body == null || body.equals("")) {
            return super.a();
        } else {
            return body.getBytes();
        }
    }

    @Override
    public Map g() {
        // Content-Type is the only header sent.
        Map headers = new HashMap<>();

        headers.put("Content-Type", "application/json");

        return headers;
    }

}
