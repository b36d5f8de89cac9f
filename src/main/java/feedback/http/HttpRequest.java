/*
 * send starts a new thread for each request. That thread builds the form body, posts it through
 * HttpURLConnection and reads the answer, then posts onSuccess or onFailure to a Handler on the
 * main looper, so the callback always runs on the main thread. A status of 400 or more is turned
 * into an IOException that carries the status and the body, so it reaches onFailure in the same
 * way as a connection error. The timeout in force when post runs applies to both connecting and
 * reading.
 */
package feedback.http;

import android.os.Handler;
import android.os.Looper;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Posts a payload on its own thread and reports the outcome on the main thread.
 */
public class HttpRequest {
    /**
     * Connect and read timeout in milliseconds; 0, the default, waits without limit.
     */
    private int timeout;

    public void setTimeout(int timeout) {
        this.timeout = timeout;
    }

    public void send(final String url, final FeedbackPayload payload, final ResponseCallback callback) {
        // The Handler is bound to the main looper rather than the calling thread's looper, so send
        // can be called from a thread that has no looper.
        final Handler main = new Handler(Looper.getMainLooper());
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    final String response = post(url, payload.toForm().getBytes("UTF-8"));
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onSuccess(response);
                        }
                    });
                } catch (final Exception e) {
                    main.post(new Runnable() {
                        @Override
                        public void run() {
                            callback.onFailure(e);
                        }
                    });
                }
            }
        }).start();
    }

    private String post(String url, byte[] body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setConnectTimeout(timeout);
            connection.setReadTimeout(timeout);
            // setDoOutput(true) makes HttpURLConnection send a POST.
            connection.setDoOutput(true);
            connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
            OutputStream out = connection.getOutputStream();
            out.write(body);
            // The body has to be fully written before getResponseCode, which is the call that
            // sends the request and waits for the status.
            out.close();
            int status = connection.getResponseCode();
            // For error statuses getInputStream throws, so the body is read from the error stream
            // instead. That text ends up in the exception message.
            String response = read(status < 400 ? connection.getInputStream() : connection.getErrorStream());
            if (status >= 400) {
                throw new IOException("HTTP " + status + ": " + response);
            }
            return response;
        } finally {
            // disconnect in finally releases the connection even when writing, reading or the
            // status check throws.
            connection.disconnect();
        }
    }

    private static String read(InputStream in) throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        // Reads in 4 KB chunks until read returns -1 at the end of the stream.
        for (int n; (n = in.read(buffer)) != -1; ) {
            bytes.write(buffer, 0, n);
        }
        in.close();
        // All the bytes are decoded once at the end, so a multi-byte UTF-8 character that is split
        // across two chunks still decodes correctly.
        return bytes.toString("UTF-8");
    }
}
