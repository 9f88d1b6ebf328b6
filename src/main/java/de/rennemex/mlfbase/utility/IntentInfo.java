package de.rennemex.mlfbase.utility;

/**
 * Informationen zu den gesendeten Intents
 */

public class IntentInfo extends Throwable {
    public String configSection;

}
