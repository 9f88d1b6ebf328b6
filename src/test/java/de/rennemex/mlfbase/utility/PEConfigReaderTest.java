/*
 * Caches the test config as the config download would, rebuilds PEConfigReader from it, and checks
 * module lookup, the flattened module list, and how kiosk mode switches the App section. Kiosk
 * mode comes either from the stored preference or from the config's default. Each test caches its
 * own copy of the config before calling getInstance(true), so the reader is built from that copy.
 */
package de.rennemex.mlfbase.utility;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PEConfigReaderTest {

    private static List<String> moduleNames() {
        List<String> names = new ArrayList<>();
        // allModules is static, and its order is the order in which the reader built it, which the
        // list assertions compare.
        for (PEConfigReader.ACKFeaturePair pair : PEConfigReader.allModules) {
            names.add(pair.FeatureName);
        }
        return names;
    }

    @Test
    public void readsModulesAndExpandsSubMenusOfCachedConfig() {
        CoreConfigTestData.cache(CoreConfigTestData.read());

        PEConfigReader reader = PEConfigReader.getInstance(true);

        assertFalse(reader.UseKiosk);
        assertEquals("App", PEConfigReader.getModule(Feature.App).getString("Title"));
        assertNull(PEConfigReader.getModule(Feature.Chat));
        assertNull(PEConfigReader.getModuleByString("Nope"));
        // Sub menu entries follow the menu; a type that is no Feature is dropped.
        assertEquals(Arrays.asList("Angebote", "Mehr", "Impressum", "Filiale", "Kontakte"), moduleNames());
        assertEquals(Feature.Branch, PEConfigReader.getFeature("Filiale"));
        assertNull(PEConfigReader.getFeature("Fremd"));
    }

    @Test
    public void kioskPreferenceSwitchesAppToKioskSection() {
        CoreConfigTestData.cache(CoreConfigTestData.read());
        // commit writes synchronously, so the preference is in place before the reader is rebuilt.
        App.preferences.edit().putBoolean(App.KioskEnabledKey, true).commit();

        PEConfigReader reader = PEConfigReader.getInstance(true);

        assertTrue(reader.UseKiosk);
        assertTrue(App.getInstance().kioskModeActive);
        assertEquals("Kiosk", PEConfigReader.getModuleByString("App").getString("Title"));
        // In kiosk mode the module list holds only the entries of the kiosk section.
        assertEquals(Arrays.asList("Termine"), moduleNames());
    }

    @Test
    public void kioskDefaultOfSettingsAppliesWithoutPreference() {
        // The replace only matches this exact text, with one space after the colon; if the
        // config's formatting differs, nothing changes and the default stays false.
        CoreConfigTestData.cache(CoreConfigTestData.read().replace("\"KioskModeDefaultValue\": false", "\"KioskModeDefaultValue\": true"));

        PEConfigReader reader = PEConfigReader.getInstance(true);

        assertTrue(reader.UseKiosk);
        assertEquals("Kiosk", PEConfigReader.getModule(Feature.App).getString("Title"));
    }
}
