package de.rennemex.mlfbase.bus.events;

import de.rennemex.mlfbase.CacheModel;

/**
 * Posted when a module's data is in the cache table; model is the cache row, or null when the
 * module has none.
 */
public class ModuleDataLoadEvent {
    public CacheModel model;

    public ModuleDataLoadEvent(CacheModel model) {
        this.model = model;
    }
}
