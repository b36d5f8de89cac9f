/*
 * Wraps android.util.Log so that error, info and verbose messages are written only while
 * AppConstants.loggingEnabled is true; otherwise each call does nothing.
 */
package app.util;

import android.util.Log;

public class Logger {
	
	public static void error(String tag, String message) {
		if(AppConstants.loggingEnabled){
          Log.e(tag, message);
		}
	}
	
	
	public static void  info(String tag, String message){
                if(AppConstants.loggingEnabled){
     		       Log.i(tag, message);
                }
      }
	
	
	public static void  verbose(String tag, String message){
                if(AppConstants.loggingEnabled){
     		       Log.v(tag, message);
                }
        }
}
