/*
 * Typed getters over a beacons config module. Each one reads a single key through the ConfigReader
 * base. The keys are the enabled switch, texts and sounds, and the article field names used for
 * beacon matching, proximity zones, region entry and exit, and error hints.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Reads a beacons module, by default the Beacons module. Without one, beacons are not enabled.
 * The ...Field getters name the fields of the beacon articles.
 */
public class BeaconsConfig extends ConfigReader {

    /**
     * Reads the module registered under the Beacons feature type. PEModulesUrlGenerator builds it
     * this way to decide whether to request beacon data.
     */
    public BeaconsConfig() {
        super(PEConfigReader.getModule(Feature.Beacons));
    }

    /**
     * Reads a module chosen by name instead of the default Beacons one.
     */
    public BeaconsConfig(String featureName) {
        super(PEConfigReader.getModuleByString(featureName));
    }

    /**
     * The value comes from the Enabled key through getBool. PEModulesUrlGenerator adds the Beacons
     * data request only when this is true.
     */
    public boolean isEnabled() {
        return getBool("Enabled");
    }

    public String getTitleAnalytics() {
        return getString("TitleAnalytics");
    }

    public String getCloseButtonText() {
        return getString("CloseButtonText");
    }

    /**
     * The getters from here to the minor field return field names, not values. They name the
     * fields of a beacon article that hold its proximity id, major and minor numbers.
     */
    public String getProximityIdField() {
        return getString("ProximityIdField");
    }

    public String getMajorField() {
        return getString("MajorField");
    }

    public String getMinorField() {
        return getString("MinorField");
    }

    /**
     * The field of a beacon article that holds its discovery period.
     */
    public String getDiscoveryPeriodField() {
        return getString("DiscoveryPeriodField");
    }

    /**
     * Each of the three zones (immediate, near, far) has three field names: the message, the
     * feature to open and that feature's parameter.
     */
    public String getProximityImmediateMessageField() {
        return getString("ProximityImmediateMessageField");
    }

    public String getProximityImmediateFeatureField() {
        return getString("ProximityImmediateFeatureField");
    }

    public String getProximityImmediateFeatureParamField() {
        return getString("ProximityImmediateFeatureParamField");
    }

    public String getProximityNearMessageField() {
        return getString("ProximityNearMessageField");
    }

    public String getProximityNearFeatureField() {
        return getString("ProximityNearFeatureField");
    }

    public String getProximityNearFeatureParamField() {
        return getString("ProximityNearFeatureParamField");
    }

    public String getProximityFarMessageField() {
        return getString("ProximityFarMessageField");
    }

    public String getProximityFarFeatureField() {
        return getString("ProximityFarFeatureField");
    }

    public String getProximityFarFeatureParamField() {
        return getString("ProximityFarFeatureParamField");
    }

    /**
     * Region entry and exit each name a message, feature and parameter field. The sound getters
     * read the sound values themselves, not field names.
     */
    public String getRegionEntryMessageField() {
        return getString("RegionEntryMessageField");
    }

    public String getRegionEntryFeatureField() {
        return getString("RegionEntryFeatureField");
    }

    public String getRegionEntryFeatureParamField() {
        return getString("RegionEntryFeatureParamField");
    }

    public String getRegionEntrySound() {
        return getString("RegionEntrySound");
    }

    public String getRegionExitMessageField() {
        return getString("RegionExitMessageField");
    }

    public String getRegionExitFeatureField() {
        return getString("RegionExitFeatureField");
    }

    public String getRegionExitFeatureParamField() {
        return getString("RegionExitFeatureParamField");
    }

    public String getRegionExitSound() {
        return getString("RegionExitSound");
    }

    /**
     * The error texts for a missing location, Bluetooth or beacon setup each come as a hint and a
     * body. They share one title and two button texts.
     */
    public String getErrorTitle() {
        return getString("ErrorTitle");
    }

    public String getErrorButtonText() {
        return getString("ErrorButtonText");
    }

    public String getSettingsButtonText() {
        return getString("SettingsButtonText");
    }

    public String getErrorLocationHint() {
        return getString("ErrorLocationHint");
    }

    public String getErrorLocationBody() {
        return getString("ErrorLocationBody");
    }

    public String getErrorBluetoothHint() {
        return getString("ErrorBluetoothHint");
    }

    public String getErrorBluetoothBody() {
        return getString("ErrorBluetoothBody");
    }

    public String getErrorBeaconsHint() {
        return getString("ErrorBeaconsHint");
    }

    public String getErrorBeaconsBody() {
        return getString("ErrorBeaconsBody");
    }
}
