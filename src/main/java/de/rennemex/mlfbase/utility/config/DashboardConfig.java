/*
 * Keeps one static ConfigReader over the Dashboard module and serves every getter from it. get()
 * builds the reader on first use and rebuilds it when PEConfigReader.instance is no longer the
 * object it was built from, so callers read the current config without holding any state
 * themselves. Each getter reads one fixed key; the float getters read 0 when the key is missing.
 */
package de.rennemex.mlfbase.utility.config;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * Reads the Dashboard module (KioskDashboard in kiosk mode). It is read once and kept until
 * refresh() or a newly read config. The BannerDefault... getters give the banner's defaults; the
 * Banner...Field getters name the fields of the banner articles. getBannerDefaultBackColor is an
 * RGBA string ("r,g,b,a"), getBannerDefaultFontColor a colour int.
 */
public class DashboardConfig {

    /**
     * Shared by all getters; null until the first get() or refresh().
     */
    private static ConfigReader reader;
    /**
     * The PEConfigReader the reader was built from, compared by identity in get().
     */
    private static PEConfigReader readFrom;

    public static void refresh() {
        readFrom = PEConfigReader.getInstance(false);
        reader = new ConfigReader(PEConfigReader.getModuleByString(PEConfigReader.addKioskPrefixIfNeed(Feature.Dashboard.name())));
    }

    private static ConfigReader get() {
        // When PEConfigReader.instance has become another object than readFrom, as after the
        // config is read anew, the next getter call rebuilds the reader before reading its key.
        if (reader == null || readFrom != PEConfigReader.instance) {
            refresh();
        }
        return reader;
    }

    public static String getTitleText() {
        return get().getString("TitleText");
    }

    public static String getTitleImage() {
        return get().getString("TitleImage");
    }

    public static String getTitleAnalytics() {
        return get().getString("TitleAnalytics");
    }

    public static float getMarginPercent() {
        // 0 when the module or the key is missing, so callers get no margin rather than an error.
        return get().getFloat("MarginPercent");
    }

    public static float getBannerDuration() {
        // Also 0 when the module or the key is missing.
        return get().getFloat("BannerDuration");
    }

    public static String getBannerDefaultImage() {
        return get().getString("BannerDefaultImage");
    }

    public static String getBannerDefaultIcon() {
        return get().getString("BannerDefaultIcon");
    }

    public static String getBannerDefaultText1() {
        return get().getString("BannerDefaultText1");
    }

    public static String getBannerDefaultText2() {
        return get().getString("BannerDefaultText2");
    }

    public static String getBannerDefaultBackColor() {
        return get().getString("BannerDefaultBackColor");
    }

    public static int getBannerDefaultFontColor() {
        return get().getColor("BannerDefaultFontColor");
    }

    public static String getBannerBannerImageService() {
        return get().getString("BannerBannerImageService");
    }

    public static String getBannerText1Field() {
        return get().getString("BannerText1Field");
    }

    public static String getBannerText2Field() {
        return get().getString("BannerText2Field");
    }

    public static String getBannerImageField() {
        return get().getString("BannerImageField");
    }

    public static String getBannerIconField() {
        return get().getString("BannerIconField");
    }

    public static String getBannerFeatureField() {
        return get().getString("BannerFeatureField");
    }

    public static String getBannerBackColorField() {
        return get().getString("BannerBackColorField");
    }

    public static String getBannerFontColorField() {
        return get().getString("BannerFontColorField");
    }
}
