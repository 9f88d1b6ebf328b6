/*
 * Holds the currently selected tab index in shared static state.
 */
package de.rennemex.mlfbase.features.indoors.models;

import java.io.Serializable;

public class IndoorsActivityStoreModel implements Serializable {

    public static int currentTab = -1;
}
