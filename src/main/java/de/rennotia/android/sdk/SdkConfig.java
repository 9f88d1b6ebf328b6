package de.rennotia.android.sdk;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Point;
import android.os.Build;
import android.view.Display;
import android.view.WindowManager;

/**
 * Internal class for configuration options. Customizing the behavior of the SDK
 * should be done through changing variables here.
 * 
 */
public final class SdkConfig extends SdkBase {

	static protected void trace(String message, String details) {
		// tracing is disabled in this build
	}

	protected static final String NOTIFICATION_ID_KEY = "NOTIFICATION_ID";
	protected static final String NOTIFICATION_ID_TO_SEND_KEY = "NOTIFICATION_ID_TO_SEND";

	protected static final int retryLimit = 4;
	
	protected static int displayWidth = -1;
	protected static int displayHeight = -1;

	static public String getAccessToken(Context context) {
		SharedPreferences prefs = context.getSharedPreferences(
				"de.rennotia.android.sdk.shared_preferences", Context.MODE_PRIVATE);
		return prefs.getString("AccessToken", null);
	}

	@TargetApi(13)
	private static void loadDisplaySize(HostActivity ha) {
		WindowManager wm = ha.getWindowManager();
		Display display = wm.getDefaultDisplay();
		if (Build.VERSION.SDK_INT >= 13) {
			Point size = new Point();
			display.getSize(size);
			displayWidth = size.x;
			displayHeight = size.y;
		} else {
			displayWidth = display.getWidth();
			displayHeight = display.getHeight();
		}
	}
	
	private static int getDisplayWidth(HostActivity ha){
		if (displayWidth < 0) {
			loadDisplaySize(ha);
		}
		return displayWidth;
	}
	
	private static int getDisplayHeight(HostActivity ha){
		if (displayHeight < 0) {
			loadDisplaySize(ha);
		}
		return displayHeight;
	}

	public static String getBaseUrl() {
		// use HTTPS by default
		String protocol = Build.VERSION.SDK_INT > 7 ? "https://" : "http://";
		return baseHost.startsWith("http://") ? baseHost : protocol + baseHost;
	}
	
	/**
	 * Setting for the backend host (default SdkBase.baseHost). A host given with "http://" keeps
	 * it, e.g. a local backend; all others are reached over https.
	 */
	public static void setBaseHost(String newBaseHost){
		// remove possible protocol
		if (newBaseHost.startsWith("https://")) {
			newBaseHost = newBaseHost.substring(8);
		}
		baseHost = newBaseHost;
	}
	
	
}
