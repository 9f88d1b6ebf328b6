/*
 * Checks the request items PEModulesUrlGenerator builds from the cached config: one per data
 * module, one for beacons and one dashboard banner. Each item carries its category, module name,
 * module type and URL. The config is cached and PEConfigReader rebuilt before each generator is
 * made, and the second test does so with the kiosk preference set.
 */
package de.rennemex.mlfbase.utility;

import static org.junit.Assert.assertEquals;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.PEModuleRequestItem;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PEModulesUrlGeneratorTest {

    /**
     * Flattens each item to "Category ModuleName ModuleType URL", so one list comparison checks
     * both the order and every field.
     */
    private static List<String> items() {
        List<String> ret = new ArrayList<>();
        for (PEModuleRequestItem item : new PEModulesUrlGenerator().getAllRequestItems()) {
            ret.add(item.Category + " " + item.ModuleName + " " + item.ModuleType + " " + item.URL);
        }
        return ret;
    }

    @Test
    public void oneItemPerDataModuleBeaconsAndBanner() {
        CoreConfigTestData.cache(CoreConfigTestData.read());
        PEConfigReader.getInstance(true);
        // A template with %s for the module name and an empty UserGuid; for Termine it becomes
        // ?AppName=<APIKey>&Module=Termine&UserGuid=&Udid=<UniqueID>.
        String query = "?AppName=" + App.getInstance().APIKey + "&Module=%s&UserGuid=&Udid=" + App.getInstance().UniqueID;

        // No item for the sub menu and the legal notice; a Branch module's data is stored as
        // Branches; Angebote has its own service, the others use the App's.
        assertEquals(Arrays.asList(
                "GetAllArticlesOfCategory Angebote Offers http://pe.test/offers/GetAllArticlesOfCategory" + String.format(query, "Angebote"),
                "GetAllArticlesOfCategory Filiale Branches http://pe.test/pe/GetAllArticlesOfCategory" + String.format(query, "Filiale"),
                "GetAllArticlesOfCategory Kontakte Contacts http://pe.test/pe/GetAllArticlesOfCategory" + String.format(query, "Kontakte"),
                "GetAllArticlesOfCategory Beacons Beacons http://pe.test/pe/GetAllArticlesOfCategory" + String.format(query, "Beacons"),
                "AppBanner Dashboard Dashboard http://pe.test/pe/AppBanner" + String.format(query, "Dashboard")),
                items());
    }

    @Test
    public void kioskModeRequestsKioskMenuAndKioskDashboardBanner() {
        CoreConfigTestData.cache(CoreConfigTestData.read().replace("\"Title\": \"Kiosk\"", "\"Title\": \"Kiosk\", \"ArticleService\": \"http://pe.test/kiosk\""));
        // Set before getInstance(true), so the rebuilt reader uses the kiosk section.
        App.preferences.edit().putBoolean(App.KioskEnabledKey, true).commit();
        PEConfigReader.getInstance(true);
        String query = "?AppName=" + App.getInstance().APIKey + "&Module=%s&UserGuid=&Udid=" + App.getInstance().UniqueID;

        assertEquals(Arrays.asList(
                "GetAllArticlesOfCategory Termine Events http://pe.test/kiosk/GetAllArticlesOfCategory" + String.format(query, "Termine"),
                "GetAllArticlesOfCategory Beacons Beacons http://pe.test/kiosk/GetAllArticlesOfCategory" + String.format(query, "Beacons"),
                "AppBanner KioskDashboard Dashboard http://pe.test/kiosk/AppBanner" + String.format(query, "KioskDashboard")),
                items());
    }
}
