/*
 * Stores feedback in a directory as timestamped files and counts what is waiting there.
 * saveFeedback writes the form values as JSON to a data file and, when given, the screenshot bytes
 * to a screenshot file with the same timestamp. countPending lists the files whose names start
 * with lanviza-feedback and counts only the data files, so each saved feedback counts once whether
 * or not it has a screenshot.
 */
package feedback.storage;

import android.util.Log;

import feedback.Tags;

import com.lanviza.utils.FileUtils;
import com.lanviza.utils.PrefixFilenameFilter;

import java.io.File;
import java.io.FilenameFilter;
import java.util.Map;

import org.json.JSONObject;

public class FeedbackStorage {

    /**
     * Counts the feedback data files stored in the given directory.
     */
    public static int countPending(String absoluteDirectory) {
        // For example, data.1700 plus screenshot.1700 in the directory count as 1; a null
        // directory, an empty one or a listing error makes listPending return null and the count
        // stays 0.
        int pendingFeedback = 0;
        String[] files = listPending(absoluteDirectory);
        if (files != null) {
            for (String file : files) {
                if (file.contains(".data.")) {
                    pendingFeedback++;
                }
            }
        }
        return pendingFeedback;
    }


    private static void logError(String message, Throwable cause) {
        Log.e(Tags.TAG, message, cause);
    }

    public static void saveFeedback(Map<String, String> values, byte[] screenshot, String absoluteDirectory) {
        // One timestamp names both files, so a data file and its screenshot can be paired by
        // suffix.
        long timestamp = System.currentTimeMillis();
        // For example, directory /d at time 1700 gives /d/lanviza-feedback.data.1700.
        File file = new File(absoluteDirectory + "/lanviza-feedback.data." + timestamp);
        JSONObject jsonData = new JSONObject(values);
        String data = jsonData.toString();
        FileUtils.tryWriteBytes(file, data.getBytes());

        // A null screenshot means only the data file is written.
        if (screenshot != null) {
            file = new File(absoluteDirectory + "/lanviza-feedback.screenshot." + timestamp);
            FileUtils.tryWriteBytes(file, screenshot);
        }
    }

    private static void logDebug(String message) {
        Log.v(Tags.TAG, message);
    }

    private static String[] listPending(String cacheDirectory) {
        Log.v(Tags.TAG, "Absolute path: " + cacheDirectory);
        // A null directory has nothing to list; callers treat null as no files.
        if (cacheDirectory == null) {
            return null;
        }

        try {
            File cache = new File(cacheDirectory + "/");
            String prefix = "lanviza-feedback";
            FilenameFilter filter = new PrefixFilenameFilter(prefix);
            String[] files = cache.list(filter);
            // An empty listing is reported as null, like a missing directory, so callers need only
            // one null check.
            if (files != null && files.length > 0) {
                logDebug("Found " + files.length + " feedback");
                return files;
            }
            logDebug("No previous feedback found");
        } catch (Exception e) {
            logError("Can't send old feedback", e);
        }

        return null;
    }
}
