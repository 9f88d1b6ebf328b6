/*
 * Registers a client-supplied map directory with that client's session and with the cache manager.
 * execute finds the session by the reply messenger, then reads the "directory" File and the
 * "default" flag from the bundle. It rejects a path that is missing or is not a directory.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.localization.LocatorManager;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Add a map directory
 */
public class AddMapDirectory extends Command {

	private static final Logger log = LoggerFactory
			.getLogger(new Object() {
			}.getClass().getEnclosingClass());
	private final LocatorManager debugger;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param debugger
	 *            the debugger manager
	 */
	public AddMapDirectory(Message message, Worker worker,
			LocatorManager debugger) {
		super(message, worker);
		this.debugger = debugger;
	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		// Messages from an unregistered client fall through silently, with nothing logged.
		ClientSession session = worker.getClient(replyTo);
		if (session != null) {
			Bundle data = message.getData();
			File directory = (File) data.getSerializable("directory");
			if (directory != null) {
				if (!directory.exists() || !directory.isDirectory()) {
					log.error("MSG_ADD_MAP_DIRECTORY: invalid directory");
				} else {
					boolean defaultDirectory = data.getBoolean("default");
					// The cache directory is set even when the directory is already listed, so
					// resending with default true only changes the cache directory.
					if (defaultDirectory) {
						session.cacheDir = directory;
					}
					// The contains check keeps duplicates out of the session list and stops this
					// command handing the same path to the cache manager twice.
					if (!session.files.contains(directory)) {
						session.files.add(directory);
						debugger.getCacheManager().addMapDirectory(
								directory.getPath());
					}
				}
			} else {
				log.error("MSG_ADD_MAP_DIRECTORY: wrong parameters, include 'directory' and 'default'");
			}
		}
		return null;
	}
}
