/*
 * Hosts the settings screen: each onStart swaps in a SettingsFragment whose "advanced" argument
 * comes from the launching intent, and records an analytics view for the normal or advanced mode.
 * The options menu shows only outside advanced mode and only when a visibility flag allows it;
 * five taps on its item within three seconds open a PIN screen. The public methods taking a View
 * act as button handlers for refreshing remote caches, clearing local caches and logging out of
 * chat. Chat logout runs a confirmation dialog, then an asynchronous dismiss request, then success
 * or failure feedback, sharing the progress dialog field across those steps.
 */
package de.rennemex.mlfbase.features.settings;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Pair;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.microsoft.windowsazure.mobileservices.ApiJsonOperationCallback;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BasePreferenceActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.ImageCacheUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Suppresses deprecation warnings raised by the platform fragment APIs this screen uses.
 */
@SuppressWarnings("deprecation")
public class SettingsActivity extends BasePreferenceActivity implements SharedPreferences.OnSharedPreferenceChangeListener {

    private String featureName;
    /**
     * Set once in onCreate from the intent; it picks the analytics screen name, the fragment
     * argument and whether the menu appears.
     */
    private boolean inAdvancedMode = false;
    private AppConfig appConfig;
    /**
     * Created for each logout attempt in dismissContact and hidden by whichever path ends that
     * attempt.
     */
    private ProgressBarWithTextHandler progressTextDialog;
    /**
     * Tap counter and time of the first counted tap for the hidden advanced-settings gesture; a
     * timestamp of 0 means no timing window is open.
     */
    int advancedSettingsClickCount = 0;
    long advancedSettingsClickLastTimestamp = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        featureName = Feature.Settings.name();

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        appConfig = new AppConfig();

        // Without the extra the screen stays in normal mode.
        if (getIntent().hasExtra("advancedsettings")) {
            inAdvancedMode = getIntent().getBooleanExtra("advancedsettings", inAdvancedMode);
        }
    }

    @Override
    protected void onStart() {
        super.onStart();

        // The advanced view uses the same category with a suffix on the second argument, so the
        // two modes can be told apart in analytics.
        if (!inAdvancedMode) {
            GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    PEConfigReader.getModuleByString(featureName).getString("Title")
            );
        } else {
            GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.SettingsAdvancedModeSuffix,
                    PEConfigReader.getModuleByString(featureName).getString("Title")
            );
        }

        // The fragment is replaced on every onStart, so returning to this activity rebuilds the
        // preference list for the current mode.
        Bundle bundle = new Bundle(2);
        bundle.putBoolean("advanced", inAdvancedMode);
        SettingsFragment settingsFragment = new SettingsFragment();
        settingsFragment.setArguments(bundle);
        getFragmentManager().beginTransaction().replace(android.R.id.content, settingsFragment).commit();


    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Returning false hides the menu: always in advanced mode, and otherwise unless at least
        // one of the five advanced settings is configured visible.
        return
                !inAdvancedMode
                        && (PEConfigReader.getModule(Feature.Settings).getBool("KioskModeVisible") ||
                        PEConfigReader.getModule(Feature.Settings).getBool("PeBranchIdVisible") ||
                        PEConfigReader.getModule(Feature.Settings).getBool("PePrintEngineIdVisible") ||
                        PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheEnableVisible") ||
                        PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateVisible")
                        );

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {

        getMenuInflater().inflate(R.menu.settings, menu);

        return true;

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_advancedsettings) {
            // Trace: tap 1 sets the timestamp, taps 2 to 4 only count, and tap 5 opens the PIN
            // screen if it comes within 3000 ms of tap 1. Otherwise the count becomes 1 and the
            // timestamp 0, so the next tap opens a new window and four more taps (count 2 to 5)
            // are needed.
            advancedSettingsClickCount++;

            if (advancedSettingsClickLastTimestamp == 0) {
                advancedSettingsClickLastTimestamp = System.currentTimeMillis();
            } else {
                if (advancedSettingsClickCount >= 5) {
                    if (System.currentTimeMillis() - advancedSettingsClickLastTimestamp <= 3000) {

                        Intent intent = new Intent(SettingsActivity.this, PinActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                        // Tells the PIN screen which feature requested it.
                        intent.putExtra("CALLER_FEATURENAME", featureName);
                        startActivity(intent);

                        // The counter is not reset here, so while it stays at 5 or more, any
                        // further tap within 3000 ms of the first one opens the PIN screen again.
                        return true;
                    } else {

                        advancedSettingsClickCount = 1;
                        advancedSettingsClickLastTimestamp = 0;

                    }
                }
            }

        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Required by the listener interface; preference changes are not acted on here.
     */
    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
    }

    /**
     * Click-handler signature; the view argument is not used. Nothing happens when App holds no
     * cache client.
     */
    public void resetAzureCache(View view) {
        if (App.AzureCacheMobileServiceClient != null) {
            List<Pair<String, String>> parameter = new ArrayList<Pair<String, String>>();
            JsonParser jsonParser = new JsonParser();

            // The request body carries only the app's API key, built by string concatenation. It
            // is shared by all three calls, along with the empty parameter list.
            JsonObject inputJson = (JsonObject) jsonParser.parse("{\"App\": \"" + App.getInstance().APIKey + "\"}");
            // Each refresh is sent as a separate POST when its own flag is on. The callbacks only
            // log and print any exception.
            if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateConfigCacheEnabled")) {
                App.AzureCacheMobileServiceClient.invokeApi("refreshconfigcache", inputJson, "POST", parameter, new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception exception, ServiceFilterResponse response) {
                        Logger.Log("Refresh Server ConfigCache");

                        if (exception != null) {
                            exception.printStackTrace();
                        }
                    }
                });
            }
            if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateArticleCacheEnabled")) {
                App.AzureCacheMobileServiceClient.invokeApi("refresharticlecache", inputJson, "POST", parameter, new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception exception, ServiceFilterResponse response) {
                        Logger.Log("Refresh Server ArticleCache");

                        if (exception != null) {
                            exception.printStackTrace();
                        }
                    }
                });
            }
            if (PEConfigReader.getModule(Feature.Settings).getBool("AzureCacheUpdateImageCacheEnabled")) {
                App.AzureCacheMobileServiceClient.invokeApi("refreshimagecache", inputJson, "POST", parameter, new ApiJsonOperationCallback() {
                    @Override
                    public void onCompleted(JsonElement jsonElement, Exception exception, ServiceFilterResponse response) {
                        Logger.Log("Refresh Server ImageCache");

                        if (exception != null) {
                            exception.printStackTrace();
                        }
                    }
                });
            }
        }
    }

    public void clearLocalCache(View view) {

        // Each cache type is cleared only when its own config flag is set.
        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearImageCacheEnabled")) {
            ImageCacheUtils iU = new ImageCacheUtils();
            iU.removeAllImages();
        }

        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearArticleCacheEnabled")) {
            List<CacheModel> list = App.getInstance().getDaoSession()
                    .getCacheModelDao()
                    .queryBuilder()
                    .list();
            // Loads every cache row and deletes them all in one transaction; an empty table skips
            // the delete.
            if (!CollectionUtils.isEmpty(list)) {
                App.getInstance().getDaoSession()
                        .getCacheModelDao()
                        .deleteInTx(list);
            }
        }

        if (PEConfigReader.getModule(Feature.Settings).getBool("LocalCacheClearConfigCacheEnabled")) {
            // TODO: Clear ConfigCache
        }

        // The confirmation appears whichever flags were set, including when none were.
        AlertDialogHelper.showDialog(this, false, null, null, PEConfigReader.getModule(Feature.Settings).getString("LocalCacheClearMessage"), "OK", null);
    }

    /**
     * Only asks for confirmation; the logout itself starts in onLogoutDialogResult once the user
     * chooses YES.
     */
    public void logoutChat(View view) {
        ChatConfig chatConfig = ChatUtil.getChatConfig();
        DialogResultListener resultListener = result -> onLogoutDialogResult(result);
        AlertDialogHelper.showDialog(
                this,
                resultListener,
                chatConfig.getDismissTitle(),
                chatConfig.getDismissBody(),
                chatConfig.getContinueButton(),
                appConfig.getCancelButtonText());
    }

    final void onLogoutDialogResult(DialogResult result) {
        if (result == DialogResult.YES) {
            // Records the logout attempt before the request starts; success and error are tracked
            // separately later.
            GA.trackEvent(PEConfigReader.getModule(Feature.Chat).getString("TitleAnalytics"),
                    MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatExplationLabel);
            dismissContact();
        }
    }

    private void dismissContact() {

        ChatConfig chatConfig = ChatUtil.getChatConfig();
        final ChatUtil chatUtil = new ChatUtil();

        // Shown before the request and hidden on every exit: a response, a transport failure, or
        // an exception while building the call.
        progressTextDialog = new ProgressBarWithTextHandler(this, chatConfig.getLoggingOutMessage());
        progressTextDialog.show();

        try {
            ContactService contactService = App.getInstance().getChatRetrofit().create(ContactService.class);

            // Identifies the chat contact to dismiss by the API key, the stored chat user, the
            // device's unique ID and the stored chat token.
            ContactBody contact = new ContactBody(
                    App.getInstance().APIKey,
                    ChatPrefs.getInstance().getUser(),
                    App.getInstance().UniqueID,
                    ChatPrefs.getInstance().getToken()
            );

            Call<ResponseBody> result = contactService.dismiss(contact);
            // enqueue returns at once; Retrofit on Android runs these callbacks on the main
            // thread, which the view and dialog calls below require.
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    progressTextDialog.hide();

                    int code = response.code();

                    // Any code that ChatHttpStatusCode does not accept as success is reported as a
                    // failed logout.
                    if (ChatHttpStatusCode.isSuccess(code)) {
                        // Clears the login and resets the stored message id and modified date to 0
                        // before the cached chat data is removed.
                        ChatPrefs.getInstance()
                                .edit()
                                .logOut()
                                .setMessageId(0)
                                .setModifiedDate(0)
                                .apply();

                        chatUtil.removeAllCache();
                        // Disables the logout button so the dismiss is not sent again after a
                        // successful logout.
                        findViewById(R.id.logout_button).setEnabled(false);
                        GA.trackEvent(PEConfigReader.getModule(Feature.Chat).getString("TitleAnalytics"),
                                MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatSuccessLabel);
                        AlertDialogHelper.showDialog(
                                SettingsActivity.this,
                                chatConfig.getDismissTitle(),
                                chatConfig.getDismissSuccessBody(),
                                appConfig.getOkButtonText(),
                                "");
                    } else {
                        dismissFailed(chatConfig);
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    progressTextDialog.hide();
                    // Transport failures end the same way as a rejected response.
                    dismissFailed(chatConfig);
                }
            });

        } catch (Exception e) {
            // Errors while creating the service or body are only logged; no error dialog or
            // analytics event follows.
            progressTextDialog.hide();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Shared by the rejected-response and transport-failure paths: records the error event and
     * shows the configured error text with a single OK button.
     */
    private void dismissFailed(ChatConfig chatConfig) {
        GA.trackEvent(PEConfigReader.getModule(Feature.Chat).getString("TitleAnalytics"),
                MLFGaIntStrings.ChatLogOutAction, MLFGaIntStrings.ChatErrorLabel);
        AlertDialogHelper.showDialog(
                this,
                chatConfig.getDismissTitle(),
                chatConfig.getDismissErrorBody(),
                appConfig.getOkButtonText(),
                "");
    }
}
