/*
 * Reads the survey service key and address from the config module named by the caller.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Reads the survey service of an AskTheExpert module.
 */
public class AskTheExpertConfig extends ConfigReader {

    public AskTheExpertConfig(String featureName) {
        // The module is looked up by the name passed in, so each AskTheExpert module of the menu
        // can have its own service.
        super(PEConfigReader.getModuleByString(featureName));
    }

    public String getSurveyServiceAppKey() {
        return getString("SurveyServiceAppKey");
    }

    public String getSurveyServiceUrl() {
        return getString("SurveyServiceUrl");
    }
}
