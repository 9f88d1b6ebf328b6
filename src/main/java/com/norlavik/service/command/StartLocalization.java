/*
 * Applies a client's LocalizationParameters to its session, then has the locator load the building
 * in the building service's current directory with localization started. Nothing happens for a
 * reply messenger with no session. No download is triggered, so the load uses whatever building
 * directory the service currently reports.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.library.LocalizationParameters;
import com.norlavik.service.ClientNotifier;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.localization.BuildingService;

public class StartLocalization extends Command {

	private final ClientNotifier locator;
	private final BuildingService maps;

	/**
	 * 
	 * constructor
	 * 
	 * @param message
	 *            the message to convert
	 * @param worker
	 *            the worker
	 * @param maps
	 *            the map manager
	 * @param locator
	 *            the locator
	 */
	public StartLocalization(Message message, Worker worker,
			BuildingService maps, ClientNotifier locator) {
		super(message, worker);
		this.maps = maps;
		this.locator = locator;

	}

	@Override
	public Object call() {
		return execute();
	}

	@Override
	public Void execute() {
		Bundle extras = message.getData();
		extras.setClassLoader(LocalizationParameters.class.getClassLoader());
		ClientSession session = worker.getClient(replyTo);

		if (session != null) {
			LocalizationParameters params = extras
					.getParcelable("localizationParams");
			worker.applyParameters(session, params);

			// Holding the locator's monitor while loading serialises this load with the one in
			// StartLocalizing, which locks the same object.
			synchronized (locator) {

				locator.loadBuilding(maps.getCurrentBuildingDirectory(), true,
						worker);
			}
		}
		return null;
	}
}
