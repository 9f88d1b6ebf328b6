package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.types.PEApiURLCategory;
import de.rennemex.mlfbase.types.PEModuleRequestItem;
import de.rennemex.mlfbase.utility.config.BeaconsConfig;

import java.util.ArrayList;
import java.util.EnumSet;
import java.util.List;

/**
 * Lists the module data requests of the current config, one per module and data category:
 * every menu module (PEConfigReader.allModules) of a type that shows cached data, the enabled
 * "Beacons" section, and the dashboard's (KioskDashboard's in kiosk mode) AppBanner.
 * <p>
 * URL: {ArticleService}/{Category}?AppName={APIKey}&Module={module name}&UserGuid=&Udid={UniqueID}
 * where ArticleService is the module's own key, else the App section's, and Category is
 * GetAllArticlesOfCategory, or AppBanner for the banner. The answer is the module JSON
 * ({"articles":[...]}). Modules without an ArticleService get no request.
 */
public class PEModulesUrlGenerator {

    static final String CATEGORY_APP_BANNER = "AppBanner";

    /**
     * The feature types whose screens read their module's cached data.
     */
    private static final EnumSet<Feature> DATA_FEATURES = EnumSet.of(Feature.FilteredList_Article, Feature.Offers,
            Feature.GroupedTable_App, Feature.Branches, Feature.Branch, Feature.Events, Feature.MealOfTheDay,
            Feature.Recipes, Feature.Flyer, Feature.IndexedList_Poster, Feature.IndexedList_Details,
            Feature.GroupedTable_Recipe, Feature.GroupedTable_Details, Feature.GroupedTable_Web, Feature.Beacons,
            Feature.TreasureHunt, Feature.Contacts, Feature.IndoorNavigation, Feature.AskTheExpert,
            Feature.AskTheExpertDashboard, Feature.ArticleDetail);

    public List<PEModuleRequestItem> getAllRequestItems() {
        PEConfigReader.getInstance(false);
        List<PEModuleRequestItem> items = new ArrayList<>();

        for (PEConfigReader.ACKFeaturePair pair : PEConfigReader.allModules) {
            if (DATA_FEATURES.contains(pair.FeatureType)) {
                // A Branch module shows one article of a branch list, which BranchesDetailActivity
                // reads under the type Branches.
                Feature type = pair.FeatureType == Feature.Branch ? Feature.Branches : pair.FeatureType;
                addItem(items, pair.FeatureName, type, PEApiURLCategory.GetAllArticlesOfCategory.name());
            }
        }
        // ScanBeaconsService reads the Beacons section's data; it is no menu entry.
        if (new BeaconsConfig().isEnabled()) {
            addItem(items, Feature.Beacons.name(), Feature.Beacons, PEApiURLCategory.GetAllArticlesOfCategory.name());
        }
        addItem(items, PEConfigReader.addKioskPrefixIfNeed(Feature.Dashboard.name()), Feature.Dashboard, CATEGORY_APP_BANNER);
        return items;
    }

    /**
     * Adds the request unless the module is missing, has no service address, or is listed already.
     */
    private void addItem(List<PEModuleRequestItem> items, String moduleName, Feature type, String category) {
        ConfigModule module = PEConfigReader.getModuleByString(moduleName);
        if (module == null) {
            return;
        }
        String service = module.getString("ArticleService");
        if (TextUtils.isEmpty(service)) {
            service = PEConfigReader.getAppModule().getString("ArticleService");
        }
        if (TextUtils.isEmpty(service)) {
            return;
        }
        for (PEModuleRequestItem item : items) {
            if (item.ModuleName.equals(moduleName) && item.Category.equals(category)) {
                return;
            }
        }
        PEModuleRequestItem item = new PEModuleRequestItem();
        item.Category = category;
        item.ModuleName = moduleName;
        item.ModuleType = type.name();
        item.URL = service + "/" + category + "?AppName=" + PEModulesUrlHelper.encode(App.getInstance().APIKey)
                + "&Module=" + PEModulesUrlHelper.encode(moduleName)
                + "&UserGuid=&Udid=" + PEModulesUrlHelper.encode(App.getInstance().UniqueID);
        items.add(item);
    }
}
