/*
 * Opens a configured feature after enforcing its access control: either a password that must match
 * the configured one or a question the user must confirm. startActivityWithCheckedAccess decides
 * from stored preferences whether the check was already passed; if not, showAccessControlDialog
 * asks, stores the result and then calls openDashboardFeature. openDashboardFeature sends Email
 * features to a mail chooser when a context is given and starts the other features' activities
 * through the application context. Acceptance keys are built from fixed prefixes plus a feature
 * name, "App" or the dialog text, and AccessControl can wipe them.
 */
package de.rennemex.mlfbase.access;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.text.Html;
import android.text.InputType;
import android.text.TextUtils;
import android.widget.EditText;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.AppRouter;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class AccessControlHelper {
    /*
    * If feature is protected by a dialog, show this and block any further actions.
    * If feature is protected by password, show a password dialog and block any further actions.
    * Returns:
    * - true if the feature is known
    * - false if no feature exists for the given name
    * */
    public boolean startActivityWithCheckedAccess(Context context, String featureName) {
        Feature feature = PEConfigReader.getFeature(featureName);

        // Unknown names return before any dialog or activity, so callers can tell a bad name apart
        // from a blocked one.
        if (feature == null) {
            return false;
        }
        // check for access control, shows dialog if access is enabled
        AccessControl acc = new AccessControl(featureName);
        if (acc.isAccessEnabled()) {
            if (acc.hasPassword()) {
                // first check the feature's password, second check the app's password
                String psw = App.preferences.getString(App.AccessControlAcceptedPassword + featureName, "");
                // Falls back to the App-wide stored password when the feature has none stored or
                // has no password of its own; for example, a feature without its own password
                // opens once App's password was entered for any such feature.
                if(TextUtils.isEmpty(psw) || acc.IsModulePasswordEmpty()){
                    psw = App.preferences.getString(App.AccessControlAcceptedPassword + "App", "");
                }
                // acc.getPassword() already falls back to App's password, so the stored value is
                // compared with whichever password applies to this feature; a changed configured
                // password makes the stored one stale and the dialog asks again.
                if (!psw.equals(acc.getPassword())) {
                    showAccessControlDialog(context, feature, featureName, acc, true, false);
                } else {
                    openDashboardFeature(context, feature, featureName);
                }
            } else {
                // Acceptance is keyed by the dialog text, not the feature, so features with the
                // same text share one answer and a changed text asks again.
                boolean hasQuestion = App.preferences.getBoolean(App.WasAccessControlAcceptedKey + acc.getText(), false);
                if (!hasQuestion) {
                    showAccessControlDialog(context, feature, featureName, acc, false, false);
                } else {
                    openDashboardFeature(context, feature, featureName);
                }
            }
        } else {
            openDashboardFeature(context, feature, featureName);
        }
        // Also true when a dialog was shown instead of opening the feature.
        return true;
    }

    private void openDashboardFeature(Context context, Feature feature, String featureName) {
        String secondParameterName = "";
        String secondParameterValue = "";
        // A null context sends even an Email feature down the activity route below.
        if (context != null && feature.equals(Feature.Email)) {
            ConfigModule emailModule = PEConfigReader.getModuleByString(featureName);
            // The same TitleAnalytics value is passed for all three tracking arguments.
            GA.trackView(emailModule.getString("TitleAnalytics"), emailModule.getString("TitleAnalytics"), emailModule.getString("TitleAnalytics"));
            // Exceptions from building or starting the chooser are printed and swallowed, so a
            // failed mail start leaves the user on the current screen.
            try {
                // With a recipient, a single-recipient mail is prefilled; without one, a
                // plain-text share is offered and the user picks the target.
                if (!TextUtils.isEmpty(emailModule.getString("Recipient"))) {
                    Intent i = new Intent(Intent.ACTION_SEND);
                    i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    i.setType("message/rfc822");
                    i.putExtra(Intent.EXTRA_EMAIL, new String[]{emailModule.getString("Recipient")});
                    i.putExtra(Intent.EXTRA_SUBJECT, emailModule.getString("Subject"));
                    // The body is read as HTML, so markup in the config becomes styled text.
                    i.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailModule.getString("Body")));
                    context.startActivity(Intent.createChooser(i, emailModule.getString("Title")));
                } else {
                    Intent sharingEmail = new Intent(Intent.ACTION_SEND_MULTIPLE);
                    sharingEmail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    sharingEmail.setType("text/plain");
                    sharingEmail.putExtra(Intent.EXTRA_SUBJECT, emailModule.getString("Subject"));
                    sharingEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(emailModule.getString("Body")));
                    context.startActivity(Intent.createChooser(sharingEmail, emailModule.getString("Title")));
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        } else {
            Activity callerActivity = AppRouter.getActivityClassByFeatureKey(feature);

            if (callerActivity == null) {
                // The instance only supplies its class, so an unknown feature opens the dashboard
                // and logs the feature name.
                callerActivity = new DashboardActivity();
                Logger.LogError(String.format("Activity for feature '%s' not found:", featureName));
            }

            //route to the configured branch
            if (feature.equals(Feature.Branch)) {
                String articleNumber = PEConfigReader.getModuleByString(featureName).getString("BranchArticleNumber");
                // Blank or whitespace-only article numbers add no article number, so the branch
                // screen gets no preselection.
                if (articleNumber != null && articleNumber.trim().length() > 0) {
                    secondParameterName = "ARTICLENUMBER";
                    secondParameterValue = articleNumber;
                }
            }
            // Started from the application context, which has no task of its own, hence the
            // NEW_TASK flag below.
            Intent intent = new Intent(App.getInstance(), callerActivity.getClass());
            // special handling for KIOSK opening settings
            if(feature== Feature.Settings && App.getInstance().kioskModeActive){
                // Set only in kiosk mode; otherwise the started settings activity receives no such
                // extra.
                intent.putExtra("openRegularSettings", false);
            }
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // Lets the started activity look up its configuration by the feature name.
            intent.putExtra("CALLER_FEATURENAME", featureName);
            // For features other than Branch, both strings keep their empty defaults from the top
            // of the method.
            intent.putExtra(secondParameterName, secondParameterValue);
            App.getInstance().startActivity(intent);
        }
    }

    private void showAccessControlDialog(final Context context,
                                         final Feature feature,
                                         final String featureName,
                                         final AccessControl access,
                                         final boolean isAccessWithPassword,
                                         boolean error) {

        // A dialog needs an Activity window. From the Application (a push, a beacon) the
        // dashboard opens and asks there, as a tap on the notification does.
        if (!(context instanceof Activity)) {
            Intent intent = new Intent(App.getInstance(), DashboardActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("SHOW_DIALOG", true);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            App.getInstance().startActivity(intent);
            return;
        }

        // Created for every dialog but added to the layout only for password checks, so the
        // listener can always read it.
        final EditText input = new EditText(context);
        AlertDialog.Builder builder = new AlertDialog.Builder(context, AlertDialog.THEME_HOLO_LIGHT);

        if (isAccessWithPassword) {
            input.setInputType(InputType.TYPE_CLASS_TEXT);
            input.setTextColor(Color.BLACK);
            input.setHint(access.getHint());
            builder.setView(input);
        }

        // Handles both buttons; only the positive one stores anything, so a refusal means the user
        // is asked again next time.
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        if (isAccessWithPassword) {
                            String pass = input.getText().toString();
                            if (access.getPassword().equals(pass)) {
                                GA.trackEvent(
                                        MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                        MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes,
                                        featureName);

                                SharedPreferences.Editor editor = App.preferences.edit();
                                // Stored under the feature key in every case; when the feature has
                                // no password of its own, it is also stored under the App key, so
                                // other features that rely on App's password open without asking.
                                editor.putString(App.AccessControlAcceptedPassword + featureName, pass);

                                if (access.IsModulePasswordEmpty()) {
                                    editor.putString(App.AccessControlAcceptedPassword + "App", pass);
                                } else {
                                    editor.putString(App.AccessControlAcceptedPassword + featureName, pass);
                                }
                                editor.apply();
                                openDashboardFeature(context, feature, featureName);
                                break;
                            } else {
                                GA.trackEvent(
                                        MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                        MLFGaIntStrings.MainMenuEvent_AccessControl_Wrong_Password,
                                        featureName);
                                // A wrong entry reopens the dialog with error set, so the failed
                                // text replaces the normal message; nothing is stored and the user
                                // may retry without limit.
                                showAccessControlDialog(context, feature, featureName, access, isAccessWithPassword, true);
                                break;
                            }
                        } else {
                            GA.trackEvent(
                                    MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                    MLFGaIntStrings.MainMenuEvent_AccessControl_Action_Yes, featureName);
                            SharedPreferences.Editor editor = App.preferences.edit();
                            // Keyed by the dialog text, matching the lookup in
                            // startActivityWithCheckedAccess.
                            editor.putBoolean(App.WasAccessControlAcceptedKey + access.getText(), true);
                            editor.apply();
                            openDashboardFeature(context, feature, featureName);
                        }
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        // A refusal is only tracked; no preference is written.
                        GA.trackEvent(MLFGaIntStrings.MainMenuEvent_AccessControl_Category,
                                MLFGaIntStrings.MainMenuEvent_AccessControl_Action_No, featureName);
                        break;
                    default:
                        break;
                }
            }
        };

        // An empty title leaves the dialog without title text.
        if (!TextUtils.isEmpty(access.getTitle())) {
            builder.setTitle(access.getTitle());
        }

        // Both buttons share one listener, which tells them apart by its which argument.
        builder.setMessage(error ? access.getFailed() : access.getText())
                .setPositiveButton(access.getPositive(), dialogClickListener)
                .setNegativeButton(access.getNegative(), dialogClickListener).show();
    }
}
