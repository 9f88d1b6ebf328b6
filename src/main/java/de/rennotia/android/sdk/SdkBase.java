package de.rennotia.android.sdk;

/**
 * Base class housing important flags and design-time settings of the SDK.
 * 
 */
public abstract class SdkBase {

	/**
	 * Change this to false in release build
	 */
	public static final boolean DEBUG = false;
	
	public static final String VERSION_NAME = "Candor Version";
	
	public static final String DEFAULT_SUFFIX = "";

	/**
	 * Host of the api backend server.
	 */
	protected static String baseHost = "api.candor.example";

}
