/*
 * Reads one TreasureHunt module chosen by feature name, looked up once in the constructor, and
 * exposes its keys as getters that each read one fixed key. The keys fall into screen texts
 * (title, instructions, searching, final, found-message and error texts), image settings, and the
 * names of the article fields that hold a treasure's proximity id, major and minor values. Without
 * the module every getter returns null, and unlike ContactsConfig there is no method that reports
 * whether the module exists.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Reads a TreasureHunt module by its feature name. The ...Field getters name the fields of the
 * treasure articles.
 */
public class TreasureHuntConfig extends ConfigReader {

    public TreasureHuntConfig(String featureName) {
        // A null lookup result is kept as it is, and the inherited getters then read as if the
        // module had no keys.
        super(PEConfigReader.getModuleByString(featureName));
    }

    public String getTitle() {
        return getString("Title");
    }

    public String getProximityIdField() {
        return getString("ProximityIdField");
    }

    public String getMajorField() {
        return getString("MajorField");
    }

    public String getMinorField() {
        return getString("MinorField");
    }

    public String getFoundProximityField() {
        return getString("FoundProximityField");
    }

    public String getFoundMessageField() {
        return getString("FoundMessageField");
    }

    /**
     * Read as a plain string; it is not one of the ...Field names.
     */
    public String getImageService() {
        return getString("ImageService");
    }

    public String getFinalImageField() {
        return getString("FinalImageField");
    }

    public String getFoundImageField() {
        return getString("FoundImageField");
    }

    /**
     * Read as a plain string from the module itself, not as the name of an article field.
     */
    public String getFoundDefaultImage() {
        return getString("FoundDefaultImage");
    }

    public String getSearchingImageField() {
        return getString("SearchingImageField");
    }

    public String getSearchingDefaultImage() {
        return getString("SearchingDefaultImage");
    }

    public String getInstructionsTitle() {
        return getString("InstructionsTitle");
    }

    public String getInstructionsBody() {
        return getString("InstructionsBody");
    }

    public String getInstructionsButtonText() {
        return getString("InstructionsButtonText");
    }

    public String getSearchingBeaconsText() {
        return getString("SearchingBeaconsText");
    }

    public String getSearchingDescription() {
        return getString("SearchingDescription");
    }

    public String getFinalDescription() {
        return getString("FinalDescription");
    }

    public String getNoItemsDescription() {
        return getString("NoItemsDescription");
    }

    public String getFoundMessageButtonText() {
        return getString("FoundMessageButtonText");
    }

    public String getSettingsButtonText() {
        return getString("SettingsButtonText");
    }

    public String getErrorTitle() {
        return getString("ErrorTitle");
    }

    public String getErrorButtonText() {
        return getString("ErrorButtonText");
    }

    public String getErrorBluetoothBody() {
        return getString("ErrorBluetoothBody");
    }

    public String getErrorLocationBody() {
        return getString("ErrorLocationBody");
    }

    public String getErrorBleNotSupportedBody() {
        return getString("ErrorBleNotSupportedBody");
    }
}
