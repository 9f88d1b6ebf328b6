/*
 * Loads the cached configuration JSON into a lazily created singleton and answers per-feature
 * ConfigModule lookups from it. getInstance builds the instance and decides kiosk mode from the
 * stored preference, or else from the Settings module's KioskModeDefaultValue. It then fills the
 * static allModules list, made of main menu entries followed by their submenu entries gathered
 * recursively, and the static dashboard icon list. getModule and getModuleByString read the
 * "Kiosk" entry when "App" is requested while kiosk mode is on. getFeature, getFirstFeatureName
 * and getDashboardIcons read the static lists, so they reflect the latest getInstance(true) or
 * reinit call.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Reads the configuration model
 */
public class PEConfigReader {

    public static PEConfigReader instance;
    public boolean UseKiosk = false;
    public static List<String> firstLevelModulesWithDashboardIcons = new ArrayList<>();
    public static List<String> firstLevelModulesWithTableIcons = new ArrayList<>();
    private JsonObject configObject;
    public static List<ACKFeaturePair> allModules = new ArrayList<>();


    public static PEConfigReader getInstance(boolean clearCache) {

        if (PEConfigReader.instance == null || clearCache) {
            // Assigned before the kiosk check and the list building because those steps call
            // getInstance(false) again; if the field were still null there, each call would build
            // another instance and recurse without end.
            PEConfigReader.instance = new PEConfigReader();

            // The stored preference wins. The Settings module default is consulted only when the
            // preference is false or missing. This method only ever sets kioskModeActive to true,
            // never back to false.
            if (App.preferences.getBoolean(App.KioskEnabledKey, false)) {
                App.getInstance().kioskModeActive = true;
                PEConfigReader.instance.UseKiosk = true;
            } else {
                // UseKiosk is still false at this point, which does not matter because only App is
                // remapped to Kiosk.
                ConfigModule settingsModule = getModule(Feature.Settings);
                if (settingsModule != null && settingsModule.getBool("KioskModeDefaultValue")) {
                    App.getInstance().kioskModeActive = true;
                    instance.UseKiosk = true;
                }
            }
            // Both lists are static, so a fresh instance replaces the lists built by the previous
            // one.
            PEConfigReader.instance.getAllModulesRecursively();
            PEConfigReader.instance.getAllFirstLevelModulesWithDashboardIcons();

        }
        return PEConfigReader.instance;
    }

    private Feature getMainFeature() {
        return getInstance(false).UseKiosk ? Feature.Kiosk : Feature.App;
    }

    /**
     * Any read or parse failure, including JSON that is not an object (ClassCastException), leaves
     * configObject null, and getModule then returns null for every feature.
     */
    public PEConfigReader() {

        try {

            configObject = (JsonObject) new JsonParser().parse(FilePersister.getInstance().readString("CACHE_CONFIG"));
        } catch (Exception e) {
            configObject = null;
        }
    }

    public static ConfigModule getModule(Feature feature) {

        Feature finalFeature = feature;
        if (PEConfigReader.getInstance(false).UseKiosk) {
            Logger.LogDebug("KioskMode used--");
        } else {
            Logger.LogDebug("Normal mode (App) used--");
        }
        // Only App is redirected. For example, with kiosk on, getModule(App) reads the "Kiosk"
        // key, while getModule(Kiosk) is read as asked.
        if (feature == Feature.App && PEConfigReader.getInstance(false).UseKiosk) {
            finalFeature = Feature.Kiosk;
        }
        ConfigModule ret = null;

        // Returns null when the config failed to load or has no key for the feature; otherwise it
        // wraps that JSON object in a new ConfigModule on each call.
        if (PEConfigReader.getInstance(false).configObject != null && PEConfigReader.getInstance(false).configObject.get(finalFeature.name()) != null) {
            Logger.LogDebug("PEConfigReader: Reading config for feature " + finalFeature.name());
            ret = new ConfigModule(PEConfigReader.getInstance(false).configObject.get(finalFeature.name()).getAsJsonObject());

        }
        return ret;
    }
    public static ConfigModule getModuleByString(String feature) {
        String finalFeature = feature;
        // An empty name is only logged; the lookup below still runs with it.
        if (TextUtils.isEmpty(feature)) {
            Logger.LogDebug("PEConfigReader: Reading config for NULL /Empty feature ");
        }
        // Same App-to-Kiosk redirection as getModule, but keyed on the literal string.
        if (feature.equals("App") && getInstance(false).UseKiosk) {
            finalFeature = "Kiosk";
        }
        Logger.LogDebug("PEConfigReader: Reading config for feature " + finalFeature);
        JsonElement je = PEConfigReader.getInstance(false).configObject.get(finalFeature);
        if (je == null) {
            Logger.LogDebug("PEConfigReader:Feature not found:" + finalFeature);
            return null;
        }

        return new ConfigModule(je.getAsJsonObject());
    }
    public static ConfigModule getAppModule() {
        return PEConfigReader.getModule(Feature.App);
    }
    public static List<String> getSubModuleItems(String subModuleName) {

        // Returns the "Subfeatures" string list of the named module.
        return PEConfigReader.getInstance(false).getModuleByString(subModuleName).getStringList("Subfeatures");
    }

    /**
     * Rebuilds both static lists from the singleton's already loaded config; it neither rereads
     * the file nor re-evaluates kiosk mode.
     */
    public void reinit() {
        PEConfigReader.instance.getAllModulesRecursively();
        PEConfigReader.instance.getAllFirstLevelModulesWithDashboardIcons();

    }

    /**
     * Collects all menu modules, including the modules of sub menus
     */
    private void getAllModulesRecursively() {
        // The config reads below go through the singleton, which during getInstance is this same
        // object.
        PEConfigReader.getInstance(false);

        List<ACKFeaturePair> ret = new CopyOnWriteArrayList<>();
        // MainMenuFeatureTypes and MainMenuFeatures are parallel lists, so index i gives both the
        // type and the module name of one menu entry, e.g. types ["News","SubMenu"] with names
        // ["News1","More"].
        List<String> lstItemTypes = PEConfigReader.getModule(Feature.App).getStringList("MainMenuFeatureTypes");
        List<String> lstItems = PEConfigReader.getModule(Feature.App).getStringList("MainMenuFeatures");
        boolean hasCamera = App.hasBackFacingCamera();
        for (int i = 0; i < lstItemTypes.size(); i++) //Don't add barcode scanner or lens module to the menu if no camera available
        {
            if (!hasCamera && (lstItemTypes.get(i).equals(Feature.Barcode_Poster.name()) || lstItemTypes.get(i).equals(Feature.Lens.name()))) {
                continue;
            }

            // WebApp entries whose own module has "Visible": false are left out; Visible counts as
            // true when absent.
            if (lstItemTypes.get(i).equals(Feature.WebApp.name()) && !PEConfigReader.getInstance(false).getModuleByString(lstItems.get(i)).getBoolOrDefault("Visible", true)) {
                continue;
            }

            // Types that are not the name of a Feature constant are dropped silently.
            boolean found = false;
            for (Feature f : Feature.values()) {
                if (lstItemTypes.get(i).equals(f.name())) {
                    found = true;
                    break;
                }
            }
            if (found) {
                ACKFeaturePair newItem = new ACKFeaturePair();
                // valueOf cannot fail after the check above; the catch drops the entry when the
                // name list is shorter than the type list.
                try {
                    newItem.FeatureType = Feature.valueOf(lstItemTypes.get(i));
                    newItem.FeatureName = lstItems.get(i);
                    ret.add(newItem);
                } catch (Exception e) {

                }
            }
        }
        if (lstItemTypes.contains("SubMenu")) {

            // ret is a CopyOnWriteArrayList, so appending during this loop is allowed. The loop
            // walks a snapshot, so appended nested SubMenu entries are expanded by the recursion
            // in processSubmenuItems rather than here. Example: [A, S] where submenu S holds x and
            // y becomes [A, S, x, y].
            for (ACKFeaturePair item : ret) {

                if (item.FeatureType == Feature.SubMenu) {
                    ret = processSubmenuItems(ret, item.FeatureName);
                }
            }
        }
        allModules = ret;

    }

    /**
     * Returns first-level module names in menu order, applying the camera filter and a Visible
     * check to every type, not only WebApp.
     */
    public static List<String> getAllFirstLevelModulesArray() {
        PEConfigReader.getInstance(false);
        List<String> ret = new ArrayList<>();

        // i tracks the position in the parallel MainMenuFeatures list and is advanced on every
        // path so that types and names stay aligned.
        int i = 0;
        for (String item : PEConfigReader.getModule(Feature.App).getStringList("MainMenuFeatureTypes")) {
            if (App.hasBackFacingCamera() == false) {
                if (item.equals(Feature.Barcode_Poster.name()) || item.equals(Feature.Lens.name())) {
                    i++;
                    continue;
                }
            }

            if (!PEConfigReader.getModuleByString(PEConfigReader.getModule(Feature.App).getStringList("MainMenuFeatures").get(i)).getBoolOrDefault("Visible", true)) {
                i++;
                continue;
            }

            // Feature names are unique, so a matching type adds its module name at most once.
            for (Feature f : Feature.values()) {
                if (item.equals(f.name())) {
                    ret.add(PEConfigReader.getModule(Feature.App).getStringList("MainMenuFeatures").get(i));
                }
            }
            i++;
        }
        return ret;
    }

    private void getAllFirstLevelModulesWithDashboardIcons() {
        List<String> ret = new ArrayList<>();

        for (String feature : getAllFirstLevelModulesArray()) {
            // The cap of 6 equals maxPerPage in getDashboardIcons, so only page 0 can ever return
            // icons.
            if (ret.size() >= 6) {
                break;
            }

            if (PEConfigReader.getModuleByString(feature).getString("DashboardIcon") != null) {
                ret.add(feature);
            }
        }

        firstLevelModulesWithDashboardIcons = ret;

    }

    public static List<String> getDashboardIcons(int pageNum, Context context) {
        List<String> ret = new ArrayList<>();
        PEConfigReader.getInstance(false);
        int maxPerPage = 6;
        // Page 0 covers indices 0 to 5. Indices past the list's end throw and are skipped, so with
        // four icon modules page 0 yields four icons and page 1 yields none.
        int from = pageNum * maxPerPage;
        int to = from + maxPerPage;

        for (int i = from; i < to; i++) {

            try {
                ret.add(PEConfigReader.getModuleByString(firstLevelModulesWithDashboardIcons.get(i)).getString("DashboardIcon"));
            } catch (Exception e) {
            }
        }
        return ret;
    }

    /**
     * Appends each submenu entry to inputMap and recurses right after a nested SubMenu entry, so
     * nested items follow their parent depth-first. Unknown types are skipped, and there is no
     * Visible check here. The returned list is the same object that was passed in.
     */
    private List<ACKFeaturePair> processSubmenuItems(List<ACKFeaturePair> inputMap, String subitemName) {
        List<String> lstItemTypes = PEConfigReader.getInstance(false).getModuleByString(subitemName).getStringList("SubfeatureTypes");
        List<String> lstItems = PEConfigReader.getInstance(false).getModuleByString(subitemName).getStringList("Subfeatures");
        boolean hasCamera = App.hasBackFacingCamera();
        for (int i = 0; i < lstItemTypes.size(); i++) {
            //Don't add barcode scanner or lens module to the menu if no camera available
            if (!hasCamera && (lstItemTypes.get(i).equals(Feature.Barcode_Poster.name()) || lstItemTypes.get(i).equals(Feature.Lens.name()))) {
                continue;
            }
            ACKFeaturePair newItem = new ACKFeaturePair();
            try {
                newItem.FeatureType = Feature.valueOf(lstItemTypes.get(i));
            } catch (Exception e) {
                continue;
            }
            newItem.FeatureName = lstItems.get(i);
            inputMap.add(newItem);
            if (newItem.FeatureType == Feature.SubMenu) {
                inputMap = processSubmenuItems(inputMap, newItem.FeatureName);
            }
        }
        return inputMap;
    }

    public static Feature getFeature(String featureName) {
        // Returns the type of the first entry in allModules with this name, or null when the name
        // is null or not found.
        Feature ret = null;
        if (featureName != null) {
            for (ACKFeaturePair fp : allModules) {
                if (fp.FeatureName.equals(featureName)) {

                    ret = fp.FeatureType;
                    break;
                }
            }
        }
        return ret;
    }

    /**
     * Returns the name of the first entry of the given type, or "" when there is none.
     */
    public static String getFirstFeatureName(Feature ft) {

        for (ACKFeaturePair fp : allModules) {
            if (fp.FeatureType.equals(ft)) {
                return fp.FeatureName;
            }
        }

        return "";
    }

    public static String getChatFeatureName() {

        return getFirstFeatureName(Feature.Chat);
    }

    public static String addKioskPrefixIfNeed(String feature) {
        // Prefixes only non-empty names that lack the prefix while kiosk mode is active; for
        // example "News" becomes "KioskNews", and "KioskNews" is left unchanged.
        return !TextUtils.isEmpty(feature) && !feature.startsWith("Kiosk") && App.getInstance().kioskModeActive ? addKioskPrefix(feature) : feature;
    }

    public static String addKioskPrefix(String feature) {
        return String.format("Kiosk%s", feature);
    }


    /**
     * Pairs a menu entry's Feature type with its module name; as a non-static inner class it is
     * created only from instance methods, and toString returns the module name.
     */
    public class ACKFeaturePair {
        public Feature FeatureType;
        public String FeatureName;

        @Override
        public String toString() {
            return FeatureName;
        }
    }
}
