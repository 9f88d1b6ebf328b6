package com.norlavik.library;

import com.norlavik.library.callbacks.LoadingBuildingStatus;
import com.norlavik.library.model.Building;
import com.norlavik.library.model.Zone;
import com.norlavik.shared.Coordinate;

import java.util.List;

/**
 * Receives what the service reports about the building and the user's position. Positions are in
 * millimetres with the floor level as z. Calls arrive on the main thread.
 */
public interface IndoorsLocationListener {

	void positionUpdated(Coordinate coordinate, int accuracy);

	void loadingBuilding(LoadingBuildingStatus status);

	void buildingLoaded(Building building);

	void leftBuilding(Building building);

	void buildingReleased(Building building);

	void buildingLoadingCanceled();

	void orientationUpdated(float orientation);

	void enteredZones(List<Zone> zones);

	void onError(IndoorsException indoorsException);

	void changedFloor(int floorLevel, String name);
}
