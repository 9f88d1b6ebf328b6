package de.rennemex.mlfbase.utility.beacons;

public enum ProximityState {

    UNKNOWN,    // no value
    IMMEDIATE,  // < 0.2m (direct)
    NEAR,       // between 0.2m and 2.5m (near)
    FAR,        // >= 2.5m (far)

    /**
     * Region-boundary states, not distance bands like the four above.
     */
    INSIDE,     // inside/near the boundary of a beacon region
    OUTSIDE     // outside of the boundary signal of a beacon region
}
