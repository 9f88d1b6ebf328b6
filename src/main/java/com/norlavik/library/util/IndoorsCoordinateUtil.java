package com.norlavik.library.util;

import android.location.Location;

import com.norlavik.library.model.Building;
import com.norlavik.library.model.Floor;
import com.norlavik.locator.Coordinate3D;
import com.norlavik.locator.GeoLocationUtil;
import com.norlavik.locator.GlobalLocation;
import com.norlavik.shared.Coordinate;

/**
 * Converts building coordinates (millimetres, floor level as z) into geo locations.
 */
public class IndoorsCoordinateUtil {

	/**
	 * Places the coordinate relative to the building's geo origin (microdegrees), offset by the
	 * origin of its floor and turned by the building's rotation (none when unset). Returns null
	 * without a coordinate or building.
	 */
	public static Location toGeoLocation(Coordinate coordinate, Building building) {
		if (coordinate == null || building == null) {
			return null;
		}
		GlobalLocation reference = new GlobalLocation();
		reference.setLatpos(building.getLatOrigin() * 1E-6);
		reference.setLongpos(building.getLonOrigin() * 1E-6);
		Floor floor = building.getFloorByLevel(coordinate.z);
		float rotation = Float.isNaN(building.getRotation()) ? 0f : building.getRotation();
		GlobalLocation global = GeoLocationUtil.toGlobalLocation(new Coordinate3D(coordinate.x, coordinate.y, coordinate.z), reference,
				floor != null ? floor.getMmLeftOrigin() : 0, floor != null ? floor.getMmTopOrigin() : 0, rotation);

		Location location = new Location("indoors");
		location.setLatitude(global.getLatpos());
		location.setLongitude(global.getLongpos());
		location.setAltitude(global.getAltitude());
		return location;
	}
}
