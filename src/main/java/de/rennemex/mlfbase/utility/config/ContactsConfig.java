/*
 * Reads one Contacts module, chosen by the feature name given to the constructor, through the
 * getters inherited from ConfigReader; each getter here reads one fixed key and keeps no state of
 * its own. The module is looked up once, so an existing instance keeps reading the module it found
 * at construction even if the config is read anew.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.List;

/**
 * Reads a Contacts module by its feature name.
 */
public class ContactsConfig extends ConfigReader {

    private final String featureName;

    public ContactsConfig(String featureName) {
        // A null lookup result is kept as it is; Exists() reports it, and the getters then return
        // their empty values.
        super(PEConfigReader.getModuleByString(featureName));
        this.featureName = featureName;
    }

    /**
     * True when the config has the module.
     */
    public boolean Exists() {
        return module != null;
    }

    public String getFeatureName() {
        return featureName;
    }

    public String getChatEnabledField() {
        return getString("ChatEnabledField");
    }

    public String getChatPwdField() {
        return getString("ChatPwdField");
    }

    public String getItemTextField() {
        return getString("ItemTextField");
    }

    public String getDetailsTitleField() {
        return getString("DetailsTitleField");
    }

    /**
     * Gives a new empty list when the module or the key is missing, so callers can iterate without
     * a null check.
     */
    public List<String> getListSearchFields() {
        return getStringList("ListSearchFields");
    }

    public String getListText2Field() {
        return getString("ListText2Field");
    }

    public boolean isListText2Enabled() {
        return getBool("ListText2Enabled");
    }

    public boolean isListImageEnabled() {
        return getBool("ListImageEnabled");
    }

    public boolean isListIndexAndGroupingEnabled() {
        return getBool("ListIndexAndGroupingEnabled");
    }

    public boolean isListSearchEnabled() {
        return getBool("ListSearchEnabled");
    }

    public boolean showChatLoginState() {
        return getBool("ShowChatLoginState");
    }
}
