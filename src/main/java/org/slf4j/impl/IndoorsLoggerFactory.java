/*
 * Hands out one IndoorsLogger per name and caches it in a map that is locked during lookup. Each
 * getLogger call first passes through the synchronized init, which loads native libraries and
 * initialises Log only on its first run.
 */
package org.slf4j.impl;

import com.norlavik.core.NativeLoader;
import com.norlavik.locator.Log;

import java.util.HashMap;
import java.util.Map;

import org.slf4j.ILoggerFactory;
import org.slf4j.Logger;

public class IndoorsLoggerFactory implements ILoggerFactory {

	private Map<String, IndoorsLogger> loggerMap = new HashMap<String, IndoorsLogger>();

	private static IndoorsLoggerFactory instance = null;

	private static synchronized void init() {
		if (instance == null) {
			instance = new IndoorsLoggerFactory();
			NativeLoader.loadNativeLibraries();
			Log.init();
		}
	}
	
	@Override
	public Logger getLogger(String name) {
		
		init();
		
		synchronized (loggerMap) {

			if (!loggerMap.containsKey(name))
				loggerMap.put(name, new IndoorsLogger(name));
			return loggerMap.get(name);
			
		}
	}
}
