/*
 * Turns a map of feedback values and optional screenshot bytes into a form-encoded body for
 * HttpRequest. toForm walks the map in the map's own iteration order and then appends the
 * screenshot last. Each name and value is URL-encoded as UTF-8, and the pairs are joined with &.
 */
package feedback.http;

import android.util.Base64;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

/**
 * The feedback's values and, when there is one, its screenshot (PNG bytes), posted as a form; the
 * screenshot goes in the "screenshot" field, Base64-encoded.
 */
public class FeedbackPayload {
    private final Map<String, String> values;
    private final byte[] screenshot;

    public FeedbackPayload(Map<String, String> values, byte[] screenshot) {
        this.values = values;
        this.screenshot = screenshot;
    }

    String toForm() throws UnsupportedEncodingException {
        StringBuilder form = new StringBuilder();
        for (Map.Entry<String, String> value : values.entrySet()) {
            append(form, value.getKey(), value.getValue());
        }
        if (screenshot != null) {
            // NO_WRAP keeps the Base64 text on one line. URLEncoder then escapes its +, / and =
            // characters.
            append(form, "screenshot", Base64.encodeToString(screenshot, Base64.NO_WRAP));
        }
        return form.toString();
    }

    private static void append(StringBuilder form, String name, String value) throws UnsupportedEncodingException {
        // The & is added only once the builder holds a pair. For example, {a=1, b="x y"} becomes
        // "a=1&b=x+y".
        form.append(form.length() == 0 ? "" : "&").append(URLEncoder.encode(name, "UTF-8")).append('=').append(URLEncoder.encode(value, "UTF-8"));
    }
}
