/*
 * Applies a registered client's LocalizationParameters, then downloads the building whose id is
 * under "buildingId". In a callback run by the building service, the locator then loads the
 * building's directory. The "startLocating" flag decides whether loading also starts localization.
 */
package com.norlavik.service.command;

import android.os.Bundle;
import android.os.Message;

import com.norlavik.library.LocalizationParameters;
import com.norlavik.library.model.Building;
import com.norlavik.service.ClientNotifier;
import com.norlavik.service.ClientSession;
import com.norlavik.service.Worker;
import com.norlavik.service.localization.BuildingService;

/**
 * Start localizing
 */
public class StartLocalizing extends Command {

	private final BuildingService maps;
	private final ClientNotifier locator;

	/**
	 * Constructor
	 * 
	 * @param message
	 *            the message
	 * @param worker
	 *            the worker
	 * @param maps
	 *            the map manager
	 * @param locator
	 *            the locator
	 */
	public StartLocalizing(Message message, Worker worker,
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
		extras.setClassLoader(Building.class.getClassLoader());
		ClientSession session = this.worker.getClientFromMessage(this.message);
		if (session != null) {
			LocalizationParameters params = extras
					.getParcelable("localizationParams");
			this.worker.applyParameters(session, params);
			// Copied into a final local so that the anonymous callback can capture it.
			final boolean startLocating = extras.getBoolean("startLocating");
			// A missing "buildingId" reads as 0 from Bundle.getLong and is still requested.
			long id = extras.getLong("buildingId");

			maps.downloadBuilding(replyTo, id, new Runnable() {

				@Override
				public void run() {
					// Locks the locator in the same way as StartLocalization, so two loads cannot
					// interleave, whichever thread the callback runs on.
					synchronized (locator) {
						locator.loadBuilding(
								maps.getCurrentBuildingDirectory(),
								startLocating, StartLocalizing.this.worker);
					}
				}
			});
		}
		return null;
	}
}
