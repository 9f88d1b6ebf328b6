/*
 * Base for services that keep a cache directory and run work on their own background looper
 * thread. initialize must come first: it stores the directory and starts the HandlerThread whose
 * looper backs handler. createSubdirectory resolves names under that directory, and shutdown quits
 * the thread and clears both references, so handler is null afterwards.
 */
package com.norlavik.service.localization;

import android.os.Handler;
import android.os.HandlerThread;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public abstract class BaseCacheService {

    protected final static Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());

    protected File cacheDirectory;
    private HandlerThread handlerThread;
    protected Handler handler;

    protected void initialize(File cacheDirectory){
        this.cacheDirectory = cacheDirectory;
        // A null directory is only logged; new File(null, name) then resolves names against the
        // working directory.
        if (cacheDirectory == null) {
            logger.debug("cacheDirectory not initialized");
        }
        handlerThread = new HandlerThread(this.getClass().getName() + "-HandlerThread");
        handlerThread.start();
        handler = new Handler(handlerThread.getLooper());
    }

    protected File createSubdirectory(String name) {
        File subdir = new File(cacheDirectory, name);
        // Yields null only when the path is missing and mkdirs fails; an existing path is returned
        // without creating anything.
        if (!subdir.exists() && !subdir.mkdirs()) {
            logger.error("could not create directory at " + subdir.getAbsolutePath());
            subdir = null;
        }

        return subdir;
    }

    protected void shutdown(){
        // quit stops the looper and drops pending messages, but a runnable already executing keeps
        // going, which is why a subclass may join the thread afterwards.
        handlerThread.quit();

        this.handlerThread = null;
        this.handler = null;
    }
}
