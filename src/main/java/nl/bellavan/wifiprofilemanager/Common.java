package nl.bellavan.wifiprofilemanager;

import android.util.Log;

public class Common extends MainActivity {

	/**
	 * Mirrors BuildConfig.DEBUG, which is false here, so cleanLog writes nothing.
	 */
	private static boolean DEBUG = BuildConfig.DEBUG;
	

	
	//cleanLog write a message to the logfile only if DEBUG = True
	public static void cleanLog(String message){
		if(DEBUG) {
			Log.d("WiFiClean", message);
		}
	}
	
	public static void iefbr14() {
		//place holder
	}
}
