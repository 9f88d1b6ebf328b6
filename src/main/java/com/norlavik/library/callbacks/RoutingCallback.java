package com.norlavik.library.callbacks;

import com.norlavik.library.IndoorsException;
import com.norlavik.shared.Coordinate;

import java.util.ArrayList;

/**
 * Receives the answer to one route request: the path points in order, or the error.
 */
public interface RoutingCallback
{
	void onError(IndoorsException indoorsException);

	void setRoute(ArrayList<Coordinate> route);
}
