/*
 * Loads the locator native library, then the optional toolkit library, and then initializes the
 * native core, doing this at most once per process; synchronization keeps two concurrent first
 * calls from loading the libraries twice.
 */
package com.norlavik.core;

import android.util.Log;

import com.norlavik.locator.IndoorsNativeCore;

public class NativeLoader {
  private static NativeLoader instance = null;
  private static final String TAG = NativeLoader.class.getSimpleName();

  private NativeLoader() {};
  
  public static synchronized void loadNativeLibraries() {
    if (instance != null)
      return;

    instance = new NativeLoader();
    
    // load the corresponding Indoors library
    System.loadLibrary("IndoorsLocator");
    // use optional IndoorsToolkit if available
    try {
      // A missing toolkit library is only logged, and the native core is initialized without it.
      System.loadLibrary("IndoorsToolkit");
    } catch (UnsatisfiedLinkError e) {
      Log.d(TAG, "libIndoorsToolkit.so not found");
    }
    IndoorsNativeCore.init();
  }
}
