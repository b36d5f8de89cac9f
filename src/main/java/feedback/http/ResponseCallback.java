/*
 * Receives the result of HttpRequest.send: either the response body as text or the error that
 * ended the request.
 */
package feedback.http;

/**
 * Called on the main thread once the request has finished.
 */
public interface ResponseCallback {
    void onSuccess(String response);

    /**
     * A failed connection, or an answer with an HTTP error status.
     */
    void onFailure(Throwable error);
}
