package de.rennemex.mlfbase.shadows;

import android.widget.TabHost;

import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowViewGroup;

/**
 * Lets TabHost and its TabSpec run as on a device. Robolectric's own shadow of them calls the tab
 * change listener again for the tab already shown, where Android returns early, so a screen that
 * sets the current tab from its listener would recurse without end.
 */
@Implements(TabHost.class)
public class RealTabHost extends ShadowViewGroup {

    @Implements(TabHost.TabSpec.class)
    public static class RealTabSpec {
    }
}
