package app.util;

/**
 * Mutable global settings. loggingEnabled gates both Logger and AppUtils.writeLog.
 */
public class AppConstants {
	
	public static int languageChangedResult=1;
	
	public static String logFilePath="";
	
	/*
	 * Logging Flag
	 */
	public static boolean loggingEnabled=false;
	
	public static boolean tabletMode=false;

	public static String actualDateKey="ActualDate";

	/*
	 * Tracking API root and the host of pin and item images
	 */
	public static String apiRoot="https://gps.tracking.example//APIV3";

	public static String imageHost="http://gps.tracker.example/";
}
