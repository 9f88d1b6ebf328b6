package de.rennemex.mlfbase.utility.config;

/**
 * Reads the survey service of an AskTheExpertDashboard module; same keys as AskTheExpert.
 */
public class AskTheExpertDashboardConfig extends AskTheExpertConfig {

    public AskTheExpertDashboardConfig(String featureName) {
        super(featureName);
    }
}
