/*
 * Builds a fixed device identifier from the manufacturer, device and model build constants, plus a
 * variant prefixed with "ble-".
 */
package com.norlavik.service;

import android.os.Build;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DeviceInfo {
	private static final Logger logger = LoggerFactory.getLogger(new Object(){}.getClass().getEnclosingClass());
	/**
	 * This is computed once when the class loads. For example, the values M, D and X give
	 * "android:M-D-X".
	 */
	public static final String deviceId = "android:" + Build.MANUFACTURER+ "-" + Build.DEVICE + "-" + Build.MODEL;
	
	public static String getDeviceId() {
		return deviceId;
	}
	
	public static String getBleDeviceId() {
		return "ble-" + deviceId;
	}
}
