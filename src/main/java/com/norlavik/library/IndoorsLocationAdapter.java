package com.norlavik.library;

import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;
import java.util.List;

/**
 * Location listener whose callbacks do nothing, so a subclass overrides only the events it wants.
 */
public class IndoorsLocationAdapter implements IndoorsLocationListener {

	@Override
	public void positionUpdated(Coordinate coordinate, int accuracy) {
	}

	@Override
	public void loadingBuilding(LoadingBuildingStatus status) {
	}

	@Override
	public void buildingLoaded(Building building) {
	}

	@Override
	public void leftBuilding(Building building) {
	}

	@Override
	public void buildingReleased(Building building) {
	}

	@Override
	public void buildingLoadingCanceled() {
	}

	@Override
	public void orientationUpdated(float orientation) {
	}

	@Override
	public void enteredZones(List<Zone> zones) {
	}

	@Override
	public void onError(IndoorsException indoorsException) {
	}

	@Override
	public void changedFloor(int floorLevel, String name) {
	}

	/**
	 * The position candidates the locator weighs, for debug painting.
	 */
	public void candidateSpread(ArrayList<Coordinate> coordinates) {
	}
}
