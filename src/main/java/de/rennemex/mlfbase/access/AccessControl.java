/*
 * Reads the access-control settings for one feature from the config and falls back to the App
 * module for any text or password the feature leaves empty. The constructor loads both modules
 * into static fields, so every instance reads the modules of the most recently constructed one. On
 * the first construction while App's update flag is false, it may also wipe stored acceptances and
 * passwords from the preferences.
 */
package de.rennemex.mlfbase.access;

import android.content.SharedPreferences;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.ArrayList;
import java.util.Map;

/**
 * Helper class to manage modules and parameters related to AccessControl
 * <br>
 */
public class AccessControl {

    /**
     * Each constant's name is used as a config key, so renaming a constant changes which key is
     * read.
     */
    public enum Parameters {
        AccessControlNo,
        AccessControlYes,
        AccessControlText,
        AccessControlHint,
        AccessControlPwd,
        AccessControlFailed,
        AccessControlTitle,
        AccessControlEnabled,
        AccessControlOnce
    }

    /**
     * Static, so each new AccessControl overwrites it; it is set only from the constructor.
     */
    private static boolean          isAccessEnabled;
    private static ConfigModule     currModule;
    private static ConfigModule     appModule;


    public AccessControl(String feature) {
        appModule = PEConfigReader.getModuleByString("App");
        currModule = PEConfigReader.getModuleByString(feature);
        // A missing AccessControlEnabled key counts as disabled.
        isAccessEnabled = currModule.hasKey(Parameters.AccessControlEnabled.name()) &&
                          currModule.getBool(Parameters.AccessControlEnabled.name());

        // remove AccessControl settings if necessary
        if (!App.AccessControlSettingsUpdated) {
            // Wiping only happens when acceptance must be asked every time rather than remembered.
            if (shouldAlwaysCheckPermissions()) {
                removeAccessControlSettings();
            }

            // Set whether or not anything was removed, so later constructions skip this block.
            App.AccessControlSettingsUpdated = true;
        }
    }

    public void removeAccessControlSettings() {
        // Acts only when App explicitly sets AccessControlOnce to false; a missing key leaves the
        // stored settings in place.
        if (appModule.hasKey(Parameters.AccessControlOnce.name()) &&
                !appModule.getBool(Parameters.AccessControlOnce.name())) {
            ArrayList<String> prefKeys = new ArrayList<String>();

            if (App.preferences.getAll() != null) {
                for (Map.Entry<String, ?> entry : App.preferences.getAll().entrySet()) {
                    String key = entry.getKey();

                    // Prefix matching catches both the per-feature keys and the App-wide password
                    // key, which is the accepted-password prefix followed by "App".
                    if (key.startsWith(App.WasAccessControlAcceptedKey) ||
                            key.startsWith(App.AccessControlAcceptedPassword)) {
                        // Keys are gathered first and removed in a second loop, so the entry set
                        // is not edited while it is iterated.
                        prefKeys.add(key);
                    }
                }

                for (String key : prefKeys) {
                    SharedPreferences.Editor editor = App.preferences.edit();
                    editor.remove(key);
                    editor.apply();
                    editor.commit();
                }
            }
        }
    }

    public boolean hasPassword() {
        return !TextUtils.isEmpty(getString(AccessControl.Parameters.AccessControlPwd));
    }

    public boolean shouldAlwaysCheckPermissions() {
        // True when App's AccessControlOnce is false, meaning stored acceptances should not be
        // kept.
        return !appModule.getBool(Parameters.AccessControlOnce.name());
    }

    public boolean isAccessEnabled() {
        return isAccessEnabled;
    }

    public String getPositive() {
        return getString(AccessControl.Parameters.AccessControlYes);
    }

    /**
     * Unlike hasPassword, this looks only at the feature's own module, without the App fallback.
     */
    public boolean IsModulePasswordEmpty() {
        return !currModule.hasKey(Parameters.AccessControlPwd.name()) ||
               TextUtils.isEmpty(currModule.getString(Parameters.AccessControlPwd.name()));
    }

    public String getNegative() {
        return getString(AccessControl.Parameters.AccessControlNo);
    }

    public String getText() {
        return getString(AccessControl.Parameters.AccessControlText);
    }

    public String getPassword() {
        return getString(AccessControl.Parameters.AccessControlPwd);
    }

    public String getTitle() {
        return getString(AccessControl.Parameters.AccessControlTitle);
    }

    public String getHint() {
        return getString(AccessControl.Parameters.AccessControlHint);
    }

    public String getFailed() {
        return getString(AccessControl.Parameters.AccessControlFailed);
    }

    @SuppressWarnings("ConstantConditions")
    private String getString(Parameters param) {
        return (currModule.hasKey(param.name()) &&
                !TextUtils.isEmpty(currModule.getString(param.name())))
                    ? currModule.getString(param.name())
                    : appModule.getString(param.name());
    }
}
