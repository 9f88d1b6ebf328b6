package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Reads the SlideInMenu module. It is read once and kept until refresh() or a newly read config.
 * Without the module the menu is not enabled.
 */
public class SlideInMenuConfig {

    private static ConfigReader reader;
    private static PEConfigReader readFrom;

    public static void refresh() {
        readFrom = PEConfigReader.getInstance(false);
        reader = new ConfigReader(PEConfigReader.getModule(Feature.SlideInMenu));
    }

    private static ConfigReader get() {
        if (reader == null || readFrom != PEConfigReader.instance) {
            refresh();
        }
        return reader;
    }

    public static boolean getEnabled() {
        return get().getBool("Enabled");
    }

    public static boolean getHideDashboardFeatures() {
        return get().getBool("HideDashboardFeatures");
    }
}
