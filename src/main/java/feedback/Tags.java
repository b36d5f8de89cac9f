/*
 * Holds the log tag that the Log calls elsewhere in these packages pass to android.util.Log.
 */
package feedback;

public class Tags {
    public static String TAG = "TESTFAIRYSDK";
}
