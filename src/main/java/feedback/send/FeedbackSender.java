/*
 * Sends feedback payloads over HTTP to a configurable endpoint, choosing one of two variants by
 * the value passed as the method query parameter. Each send builds a fresh HttpRequest, so calls
 * share no request state; the public endpoint field must be set before any send.
 */
package feedback.send;

import android.util.Log;

import feedback.Tags;
import feedback.http.FeedbackPayload;
import feedback.http.HttpRequest;
import feedback.http.ResponseCallback;

import com.lanviza.utils.StringTable;

public class FeedbackSender {

    /**
     * Base URL, read on every send, so changing it affects later calls only.
     */
    public String endpoint;

    /**
     * For example, endpoint "/api" and method "m" give "/api?method=m"; the method is appended
     * without encoding.
     */
    private String buildUrl(String method) {
        return endpoint + "?method=" + method;
    }

    private void post(String method, FeedbackPayload payload, ResponseCallback responseCallback) {
        post(method, payload, responseCallback, null);
    }

    /**
     * A null timeout leaves the request's own setting untouched; only a non-null value reaches
     * setTimeout.
     */
    private void post(String method, FeedbackPayload payload, ResponseCallback responseCallback, Integer timeout) {
        HttpRequest request = new HttpRequest();
        if (timeout != null) {
            request.setTimeout(timeout);
        }
        String url = buildUrl(method);
        request.send(url, payload, responseCallback);
    }

    public void sendAnonymousFeedback(FeedbackPayload payload, ResponseCallback responseCallback) {
        Log.d(Tags.TAG, "Sending anonymous feedback to:  " + StringTable.firstLine(endpoint));
        post(StringTable.SECOND_TEXT, payload, responseCallback);
    }

    public void sendFeedback(FeedbackPayload payload, ResponseCallback responseCallback) {
        Log.d(Tags.TAG, "Sending feedback to:  " + StringTable.firstLine(endpoint));
        post(StringTable.FIRST_TEXT, payload, responseCallback);
    }
}
