/*
 * Reads optional debug overrides from a settings.properties file in the app's files directory and
 * serves them through static getters. Each getter first calls the synchronized loadSettings, which
 * parses the file once it exists and caches the values in static fields shared by all callers.
 * Getters that take a fallback return it when the matching key is absent.
 */
package com.norlavik.library;

import android.content.Context;

import com.norlavik.core.FileUtils;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.util.Properties;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Utility class to handle internal SDK debugging settings.
 * 
 */
public class DebugSettings {

	/**
	 * The anonymous subclass's enclosing class resolves to DebugSettings without naming it.
	 */
	private static final Logger log = LoggerFactory.getLogger(new Object() {
	}.getClass().getEnclosingClass());
	/**
	 * Becomes true only once the file has been found, so while it is missing every getter checks
	 * the disk again.
	 */
	private static boolean settingsLoaded = false;
	private static String serverUrl = null;
	private static String recordingUrl = null;
	private static String slamServerUrl = null;
	private static String apiKey = null;
	private static String urlPath;
	private static int emulatedUpdateRate = 0;
	/**
	 * Holds the raw file contents, which getGenericProperty also reads for keys that have no
	 * dedicated field.
	 */
	private static Properties properties = new Properties();

	/**
	 * Synchronized so concurrent first calls neither load twice nor read fields that are only
	 * partly filled.
	 */
	private static synchronized void loadSettings(Context context) {
		if (!settingsLoaded) {
			File settings = new File(FileUtils.getFilesDir(context), "/settings.properties");

			if (settings.exists()) {
				// load the file if it exists
				try {
					FileInputStream fis = new FileInputStream(settings);
					try {
						properties.load(fis);
					} finally {
						// Closing in finally releases the stream even when load throws; that
						// IOException then reaches the outer catch.
						fis.close();
					}

					try {
						// A missing key parses the default "0"; a non-numeric value is logged and
						// leaves the rate at 0.
						emulatedUpdateRate = Integer.parseInt(properties.getProperty("locator.emulatedscanrate",
								"0"));
					} catch (NumberFormatException e) {
						log.debug("invalid locator.emulatedscanrate in settings.properties", e);
					}
					apiKey = properties.getProperty("credentials.apikey");
					serverUrl = properties.getProperty("rest.urlprefix");
					urlPath = properties.getProperty("rest.urlpath");
					recordingUrl = properties.getProperty("recorder.url");
					slamServerUrl = properties.getProperty("slamserver.url");
				} catch (IOException e) {
					// don't do anything, we can use the default settings
					log.debug("loading settings.properties failed", e);
				}

				// Set even after an IOException, so a failed read is not retried and the fields
				// keep their null or 0 values.
				settingsLoaded = true;
			}
		}
	}

	public static String getServerUrl(Context context) {
		loadSettings(context);
		return serverUrl;
	}

	public static String getServerUrl(String fallback, Context context) {
		loadSettings(context);
		// The fallback is used only when the key is absent; a key present with an empty value
		// yields an empty string.
		return serverUrl != null ? serverUrl : fallback;
	}

	public static String getApiKey(Context context) {
		loadSettings(context);

		return apiKey;
	}

	public static String getRecordingServerUrl(String fallback, Context context) {
		loadSettings(context);

		return recordingUrl != null ? recordingUrl : fallback;
	}

	public static String getSlamServerUrl(String fallback, Context context) {
		loadSettings(context);
		return slamServerUrl != null ? slamServerUrl : fallback;
	}

	public static int getEmulatedUpdateRate(Context context) {
		loadSettings(context);
		return emulatedUpdateRate;
	}

	/**
	 * Returns null when the key is absent or no settings file has been found.
	 */
	public static String getGenericProperty(Context context, String key) {
		loadSettings(context);

		return properties.getProperty(key);
	}

	/**
	 * Uses rest.urlprefix when present, otherwise the built-in default; rest.urlpath is not
	 * combined in here.
	 */
	public static String getBaseUrl(Context context) {
		// 1. check if we have server url
		return DebugSettings.getServerUrl("https://api.locator.example:443/locator/rest/",
				context);
	}
}
