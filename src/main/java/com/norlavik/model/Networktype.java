package com.norlavik.model;

/**
 * Radio a scanned packet came from.
 */
public enum Networktype {
    IBEACON, WLAN
}
