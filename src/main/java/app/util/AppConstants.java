package app.util;

/**
 * Mutable global settings. loggingEnabled gates both Logger and AppUtils.writeLog.
 */
public class AppConstants {
	
	public static int refreshInterval=1;
	
	public static String logFilePath="";
	
	/*
	 * Logging Flag
	 */
	public static boolean loggingEnabled=false;
	
	public static boolean offlineMode=false;

	public static String actualDateKey="ActualDate";
}
