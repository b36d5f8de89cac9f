package app.util;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.util.Properties;

public class ConfigLoader {
    
    private static String TAG="a";

	/**
	 * Reads "<env>.baseURL" and "<env>.method" from an asset properties file. For example, env
	 * "prod" reads prod.baseURL. The method value must parse as an integer; when the file cannot
	 * be read or the method is absent or not an integer, the cause is logged and null returned.
	 */
	public static ServiceConfig loadConfig(Context context, String env, String filename) {
    	Properties config = null;
    	try {
			config = loadProperties(context, filename);
		} catch (IOException e) {
			Logger.error(TAG, e.getMessage());
			return null;
		}

    	ServiceConfig res = new ServiceConfig();
    	
		res.baseUrl  = config.getProperty(env + ".baseURL");
		config.getProperty(env + ".protocol");
		try {
			res.method   = Integer.parseInt(config.getProperty(env + ".method"));
		} catch (NumberFormatException e) {
			Logger.error(TAG, e.getMessage());
			return null;
		}
		
		return res;
	}
	
	/**
	 * A missing asset file yields an empty Properties object instead of an exception. Other IO
	 * errors propagate to the caller.
	 */
	private static Properties loadProperties(Context context, String filename) throws IOException {
		Properties res = new Properties();
		try {
			AssetManager manager = context.getAssets();
			InputStream file = manager.open(filename);
			try {
				res.load(file);
			} finally {
				file.close();
			}
		} catch (FileNotFoundException e) {
			Logger.error(TAG, e.getMessage());
		}
        return res;
	}

}
