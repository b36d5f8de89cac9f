/*
 * Static helpers used across the app for date conversion, map zoom, dialogs, toasts, the soft
 * keyboard, connectivity checks and file logging. The date helpers share two pattern fields,
 * dateTimeFormat for API timestamps and dateFormat for user-facing dates, and convert between
 * them. The progress dialog and the toast live in static fields, so a later call can reuse or
 * cancel the one shown before. writeLog appends to a timestamped file whose path createLogFile
 * stores in AppConstants.logFilePath the first time it is needed.
 */
package app.util;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.brickhouse.trackview.R;
import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.google.android.gms.maps.model.Circle;
import com.callara.trackview.activities.HomeScreenActivity;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class AppUtils {
	/**
	 * Last toast shown, kept so that showToast can cancel it before showing the next one.
	 */
	private static Toast toast;
	
	private static String TAG="g";
	

	/**
	 * One shared dialog, set by showProgressDialog and cleared by dismissProgressDialog only after
	 * it dismisses a showing dialog.
	 */
	private static ProgressDialog progressDialog;

	/**
	 * Constants for date representation in the application
	 * */
	public static String dateTimeFormat = "yyyy-MM-dd'T'HH:mm:ss";
	/**
	 * Pattern for user-facing dates, which convertDateFormat writes and convertToApiDate and
	 * isDateInRange read.
	 */
	public static String dateFormat = "MM/dd/yyyy";

	/**
	 * 
	 * @param circle
	 * @return func for circle zoom
	 */
	public static int getZoomForCircle(Circle circle) {
		if (circle != null) {
			// With getRadius() returning 1000, range is 1500 / 500 = 3 and the zoom is 16 - log2(3) ≈
			// 14.4. A null circle gives 11.
			double range = (circle.getRadius() + (circle.getRadius() / 2)) / 500;
			double res = (16 - Math.log(range) / Math.log(2));
			// The cast truncates, so 14.4 becomes 14. A radius under about 333 makes range fall
			// below 1 and pushes the zoom above 16.
			return (int) res;
		} else {
			return 11;
		}
	}

	/**
	 * 
	 * @param context
	 * @param toSet
	 * @return typeface func
	 */
	public static Typeface loadFontFromAssets(Context context, String toSet) {
		// The font file must sit at assets/fonts/<toSet>.ttf, with toSet given without its
		// extension.
		return Typeface.createFromAsset(context.getAssets(), "fonts/" + toSet
				+ ".ttf");
	}

	
	/**
	 * Converts input date to desired format
	 * @param dateValue
	 * @return
	 */
	public static String convertDateFormat(String dateValue){
		
		 String dateTimeStr = "";
	        // The input must match dateTimeFormat and the output follows dateFormat in the default
	        // locale. On a parse failure the message is logged and the empty string is returned.
	        DateFormat readFormat = new SimpleDateFormat(dateTimeFormat, Locale.ENGLISH);
	        DateFormat writeFormat = new SimpleDateFormat(dateFormat);
	        Date date;

	        try {

	            date = readFormat.parse(dateValue);

	            dateTimeStr = writeFormat.format(date);

	        } catch (ParseException e) {
	            Logger.error(TAG, e.getMessage());
	        }
	        
	        return dateTimeStr;
				
	}
	
	/**
	 * Converts date time to api date format
	 * @param dateTimeValue
	 * @return
	 */
	public static String convertToApiDate(String dateTimeValue, Context context){
		
		 // Parses with dateFormat, then reuses the variable for a dateTimeFormat writer. The
		 // parsed day's midnight therefore comes out with a time of 00:00:00. A parse failure
		 // returns the empty_str resource.
		 DateFormat sdf = new SimpleDateFormat(dateFormat);
	        Date d;
	        try {
	            d = sdf.parse(dateTimeValue);
	            sdf = new SimpleDateFormat(dateTimeFormat);

			} catch (ParseException e) {

				e.printStackTrace();

				return context.getResources().getString(R.string.empty_str);
	        }
	        return sdf.format(d);

	}
	
	
	/**
     * Calculates the duration for given date range
     * 
     * @param startDateTime
     * @param endDateTime
     * @return
     */
    public static String formatDuration(String startDateTime,
            String endDateTime, String hourMark, String minuteMark) {
        Date startDate = null;
        Date endDate = null;
        // Both inputs must match dateTimeFormat. If either fails to parse, the message is logged
        // and the empty string is returned.
        DateFormat readFormat = new SimpleDateFormat(dateTimeFormat, Locale.ENGLISH);
		try {
			startDate = readFormat.parse(startDateTime);
			endDate = new SimpleDateFormat(dateTimeFormat, Locale.ENGLISH)
			.parse(endDateTime);
		} catch (ParseException e) {
			Logger.error(TAG, e.getMessage());
			return "";
		}
  
        long duration = endDate.getTime() - startDate.getTime();
        // With start and end 2 h 5 min apart and the marks "hours" and "minutes", duration is
        // 7,500,000 ms and the pattern gives "02 hours 05 minutes". An end before the start makes
        // the duration negative, which DurationFormatUtils rejects with an exception.
        return org.apache.commons.lang3.time.DurationFormatUtils.formatDuration(duration, "HH' " + hourMark
                + " 'mm' " + minuteMark + "'");
    }

    /**
     * 
     * @param dateTime
     * @param isFrom
     * @return
     */
    public static Date parseDateBoundary(String dateTime, boolean isFrom, String inputDateFormat) {

		// Returns the start (00:00:00) or end (23:59:59) of the parsed day in the default time
		// zone. Milliseconds keep the parsed value, which is 0 for a date-only pattern. On a parse
		// failure date is still null, so null is returned.
		DateFormat readFormat = new SimpleDateFormat(inputDateFormat,
				Locale.ENGLISH);
		Date date;
		long millis = 0;
		date = null;
		try {

			date = readFormat.parse(dateTime);
			Calendar cal = Calendar.getInstance();
			cal.setTime(date);
			cal.set(Calendar.YEAR, cal.get(Calendar.YEAR));
			cal.set(Calendar.MONTH, cal.get(Calendar.MONTH));
			cal.set(Calendar.DAY_OF_MONTH, cal.get(Calendar.DAY_OF_MONTH));
			if (isFrom) {
				cal.set(Calendar.HOUR_OF_DAY, 0);
				cal.set(Calendar.MINUTE, 0);
				cal.set(Calendar.SECOND, 0);
			} else {
				cal.set(Calendar.HOUR_OF_DAY, 23);
				cal.set(Calendar.MINUTE, 59);
				cal.set(Calendar.SECOND, 59);
			}

			millis = cal.getTimeInMillis();

		} catch (ParseException e) {
			e.printStackTrace();
			return date;
		}
		return new Date(millis);

	}
    
    private static void createLogFile(){
    	
    	// Skipped once a path is stored, so later calls keep writing to the same file.
    	if(AppConstants.logFilePath==null||AppConstants.logFilePath.isEmpty()){
          File dir=new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS).getAbsolutePath()+File.separator+"Logs");
          if(!dir.exists()){
        	  dir.mkdirs();
          }
        	  
          long timeStamp=System.currentTimeMillis();
          // The file-name pattern uses a 12-hour clock and adds milliseconds.
          SimpleDateFormat sdf=new SimpleDateFormat("dd-MM-yyyy_hh-mm-ss-SSS");
          String dateString=sdf.format(new Date(timeStamp));
          AppConstants.logFilePath=dir.getAbsolutePath()+File.separator+dateString+".txt";
          File file=new File(AppConstants.logFilePath);
          try {
			file.createNewFile();
		  } catch (IOException e) {
			Logger.error(TAG, e.getMessage());
		  }
          
          
    	}
    	
    }

    /**
     * Hide Keypad
     */

    public static void hideKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(editText.getWindowToken(), 0);
    }

	/**
	 * @param context
	 * @return boolean
	 */
	public static boolean checkPlayServices(Context context) {
		int resultCode = GooglePlayServicesUtil
				.isGooglePlayServicesAvailable(context);
		// On failure the error dialog needs a HomeScreenActivity as its context. It cannot be
		// cancelled and uses request code 1.
		if (resultCode != ConnectionResult.SUCCESS) {
			Logger.error(TAG, GooglePlayServicesUtil.getErrorString(resultCode));
			Dialog dialog = GooglePlayServicesUtil
					.getErrorDialog(resultCode, (HomeScreenActivity) context, 1);
			dialog.setCancelable(false);
			dialog.show();
			return false;
		} else {
			Logger.info(TAG, GooglePlayServicesUtil.getErrorString(resultCode));
			return true;
		}

	}
	
	public static boolean isDateInRange(
	        String validatableDate, String toDate, boolean isFromDate) {

	    // Both inputs use dateFormat: the checked date is taken at the start of its day and toDate
	    // at the end of its day. A from-date must lie before the end of toDate and before now. For
	    // a to-date, the end of toDate must be after the start of the checked date. For example, a
	    // past day checked against itself as a from-date passes, because 00:00:00 is before
	    // 23:59:59.
	    Date validatableDateInDateFormat = AppUtils.parseDateBoundary(validatableDate,
	            true, AppUtils.dateFormat);
	    Date toDateInDateFormat = AppUtils.parseDateBoundary(toDate, false,
	            AppUtils.dateFormat);
	    boolean isInValid = false;
	    Date currentDate = new Date(System.currentTimeMillis());
	    if (isFromDate) {
	        if (validatableDateInDateFormat.compareTo(toDateInDateFormat) >= 0
	                || validatableDateInDateFormat.compareTo(currentDate) >= 0) {
	            isInValid = true;
	        }
	    } else if (toDateInDateFormat.compareTo(validatableDateInDateFormat) <= 0) {
	        isInValid = true;
	    }
	    return !isInValid;
	}
	
	public static String getCurrentDate(){
	    
	    // The current time in dateTimeFormat, using the default locale.
	    DateFormat writeFormat = new SimpleDateFormat(dateTimeFormat);
	    Date date = new Date();

	    return writeFormat.format(date);
	    
	}

	/**
     * Extract time
     */

    public static String formatTime(String dateTime) {
        DateFormat readFormat = new SimpleDateFormat(dateTimeFormat, Locale.ENGLISH);
        Date date;

        try {

            date = readFormat.parse(dateTime);

        } catch (ParseException e) {
            Logger.error(TAG, e.getMessage());
            return "";
        }
        // 12-hour clock with an AM/PM marker, in the default locale.
        DateFormat writeFormat = new SimpleDateFormat("hh:mm a");
        return writeFormat.format(date);
    }
    
    /**
     * Show Keypad
     */

    public static void showKeyboard(Context context, EditText editText) {
        InputMethodManager imm = (InputMethodManager) context
                .getSystemService(Activity.INPUT_METHOD_SERVICE);
        imm.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
    }
    
    /**
     * Show Alert Dialog
     */
    public static void showAlertDialog(Context context, String message) {
        AlertDialog.Builder builder = new AlertDialog.Builder(
                context, AlertDialog.THEME_HOLO_LIGHT);
        SpannableString titleSpannableString = new SpannableString(context.getResources().getString(R.string.app_name));
        // Colors the whole app-name title with colorPrimary.
        titleSpannableString.setSpan(new ForegroundColorSpan(androidx.core.content.ContextCompat.getColor(context, R.color.colorPrimary)), 0, titleSpannableString.length(),
                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setTitle(titleSpannableString);
        builder.setMessage(message)
                .setCancelable(false)
                .setNeutralButton(context.getResources().getString(R.string.ok),
                        new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog,
                                    final int id) {
                                dialog.dismiss();
                            }
                        });
        AlertDialog alert = builder.create();
        alert.show();
        // Looks up the framework's title divider by name at runtime and tints it with the same
        // primary color.
        int dividerId = alert.getContext().getResources().getIdentifier("android:id/titleDivider", null, null);
        View divider = alert.findViewById(dividerId);
        divider.setBackgroundColor(context.getResources().getColor(R.color.colorPrimary));

    }
    
    /**
     * Checks if network is available
     * @param context
     * @return
     */
    public static boolean isNetworkAvailable(Context context) {

        final ConnectivityManager connectivityManager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        final NetworkInfo netInfo = connectivityManager.getActiveNetworkInfo();
        // isConnectedOrConnecting also counts a connection that is still being set up as
        // available.
        return netInfo != null && netInfo.isConnectedOrConnecting();
    }
    
    public static String getYesterdayDate() {
        Calendar cal = Calendar.getInstance();
        cal.setTime(new Date());
        // Calendar is lenient, so setting DATE one lower rolls back across month and year
        // boundaries; day 1 becomes the last day of the previous month.
        cal.set(Calendar.DATE, cal.get(Calendar.DATE) - 1);

        Date yesterdayDate = cal.getTime();
        SimpleDateFormat dateFormat = new SimpleDateFormat(dateTimeFormat);
        return dateFormat.format(yesterdayDate);
    }
    
    
    /**
     * Shows progress dialog
     * 
     * @param message
     */
    public static void showProgressDialog(final Context context,
            String message) {
        // Created with the caller's context unless one is showing, which is reused until
        // dismissProgressDialog clears it. An empty message keeps the showing dialog's text.
        if (progressDialog == null || !progressDialog.isShowing()) {
            progressDialog = new ProgressDialog(context);
        }
        if (!message.isEmpty()) {

            SpannableString str = new SpannableString(message);
            // CustomFontSpan loads fonts/OpenSans-Regular.ttf from assets through its shared
            // cache.
            str.setSpan(new CustomFontSpan(context, "OpenSans-Regular.ttf"),
                    0, str.length(),
                    Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            progressDialog.setMessage(str);
        }
        progressDialog.setCancelable(false);
        // The context must be an Activity. While it is finishing nothing is shown, though the
        // dialog stays in the static field.
        if (!((Activity) context).isFinishing()) {
            if (progressDialog != null && !progressDialog.isShowing()) {
                progressDialog.show();
            }
        }
    }
    
    public static void writeLog(String message){
    	    
    	// Does nothing unless logging is enabled. When no file exists at the stored path,
    	// createLogFile runs first, and it picks a new path only if none is stored.
    	if(AppConstants.loggingEnabled){	
    		
    		 try {
         		
         		 File logFile=new File(AppConstants.logFilePath);
     	         if(!logFile.exists()){
     	        	 AppUtils.createLogFile();
     	         }
     	         // FileWriter in append mode adds one line per call. Any failure, including one
     	         // during file creation, is only logged.
     	         PrintWriter pw=new PrintWriter(new BufferedWriter(new FileWriter(AppConstants.logFilePath, true)));
     	         pw.println(message);
     	         pw.close();
     	 		} catch (Exception e) {
     	 		Logger.error(TAG, e.getMessage());
     	 		}
    		
    	}
    	
    }
    
    public static boolean isTablet(Context context) {
        // Screens in the large and xlarge size classes count as tablets.
        return (context.getResources().getConfiguration().screenLayout
                & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }
    
    /**
     * Dismiss Progress Dialog
     */

    public static void dismissProgressDialog() {
        try {
            // A dialog that is not showing stays referenced until showProgressDialog replaces it
            // with a new one.
            if (progressDialog != null) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                    progressDialog = null;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    
    public static void showToast(Context context, String message) {
        // Cancelling first makes a new message replace the old one at once, instead of waiting
        // behind it.
        if (toast != null) {
            toast.cancel();
        }

        toast = Toast.makeText(context, message, Toast.LENGTH_SHORT);
        toast.show();
    }


}
