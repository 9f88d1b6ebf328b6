/*
 * Typed getters over the app-wide config module, each reading one key through the ConfigReader
 * base: button texts and list colours.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Reads the App module (the Kiosk module in kiosk mode).
 */
public class AppConfig extends ConfigReader {

    public AppConfig() {
        // Which module is read is left to PEConfigReader.getAppModule. The same module also
        // supplies the fallback ArticleService for the URL generator.
        super(PEConfigReader.getAppModule());
    }

    public String getCancelButtonText() {
        return getString("CancelButtonText");
    }

    public String getOkButtonText() {
        return getString("OkButtonText");
    }

    /**
     * Colours come back as int colour values from getColor.
     */
    public int getListSectionBackgroundColor() {
        return getColor("ListSectionBackgroundColor");
    }

    public int getListSectionFontColor() {
        return getColor("ListSectionFontColor");
    }

    public int getListItemAccessoryColor() {
        return getColor("ListItemAccessoryColor");
    }
}
