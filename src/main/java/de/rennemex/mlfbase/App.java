package de.rennemex.mlfbase;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.Drawable;
import android.hardware.Camera;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.microsoft.windowsazure.mobileservices.MobileServiceClient;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.receiver.BluetoothStateReceiver;
import de.rennemex.mlfbase.receiver.NetworkChangeReceiver;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.config.AskTheExpertConfig;
import de.rennemex.mlfbase.utility.config.AskTheExpertDashboardConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.io.IOException;
import java.util.UUID;

import okhttp3.Interceptor;
import okhttp3.OkHttpClient;
import retrofit2.Retrofit;
import retrofit2.converter.gson.GsonConverterFactory;

/**
 * The application: device and app facts sent to the servers, the preferences and their keys, the
 * greenDAO session, the image loader, the Azure config cache client and the chat and survey
 * clients, and the receivers that must be registered while the app runs.
 */
public class App extends Application {

    public static final String PREF_UNIQUE_ID = "PREF_UNIQUE_ID";
    public static final String KioskEnabledKey = "KioskEnabledKey";
    public static final String TestDeviceEnabledKey = "TestDeviceEnabledKey";
    public static final String AzureCacheEnabledKey = "AzureCacheEnabledKey";
    public static final String AzureConfigCacheCurrentHash = "AzureConfigCacheCurrentHash";
    public static final String Setting_BeaconsEnabledKey = "Setting_BeaconsEnabledKey";
    public static final String Setting_GoogleAnalyticsEnabledKey = "Setting_GoogleAnalyticsEnabledKey";
    public static final String PePrintEngineMarket = "PePrintEngineMarket";
    public static final String PePrintEngineIdKey = "PePrintEngineIdKey";
    public static final String HonestlyKey = "HonestlyKey";
    public static final String TrendKojeID = "TrendKojeID";
    /** Setting: the app start service's address (tests and the start command point it at the stand-in). */
    public static final String AppStartUrlKey = "AppStartUrlKey";
    /** Prefixes of the stored access control answers, followed by the text or feature name. */
    public static final String WasAccessControlAcceptedKey = "WasAccessControlAccepted_";
    public static final String AccessControlAcceptedPassword = "AccessControlAcceptedPassword_";

    /** Header that carries a service's app key, as the Azure mobile service client sends its own. */
    private static final String APP_KEY_HEADER = "X-ZUMO-APPLICATION";
    private static final String DB_NAME = "mlfbase-db";

    private static App instance;

    public static SharedPreferences preferences;
    /** Null until a cached config names the Azure service; the start then uses the portal. */
    public static MobileServiceClient AzureCacheMobileServiceClient;
    public static boolean AccessControlSettingsUpdated = false;

    public DaoSession daoSession;

    /** The app's name on every server. */
    public String APIKey;
    public String PhoneID;
    public String Version;
    public String OsVersion;
    public String UniqueID;
    public String AppName;
    public int DisplayWidth;
    public float scale;
    public boolean IsSuperstore = false;
    public boolean kioskModeActive = false;
    public boolean testDeviceModeActive = false;

    private Retrofit chatRetrofit;
    private Retrofit surveyRetrofit;
    private Activity screenActivity;

    public static App getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        preferences = PreferenceManager.getDefaultSharedPreferences(this);

        APIKey = BuildConfig.FLAVOR;
        AppName = getString(R.string.app_name);
        Version = BuildConfig.VERSION_NAME;
        OsVersion = Build.VERSION.RELEASE;
        UniqueID = readUniqueID();
        PhoneID = UniqueID;
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        DisplayWidth = metrics.widthPixels;
        scale = metrics.density;
        testDeviceModeActive = preferences.getBoolean(TestDeviceEnabledKey, false);

        DaoMaster.DevOpenHelper helper = new DaoMaster.DevOpenHelper(this, DB_NAME, null);
        daoSession = new DaoMaster(helper.getWritableDatabase()).newSession();

        ImageLoader.getInstance().init(new ImageLoaderConfiguration.Builder(this)
                .defaultDisplayImageOptions(new DisplayImageOptions.Builder().cacheInMemory(true).cacheOnDisk(true).build())
                .build());

        initFromCachedConfig();

        // Registered here because Android no longer delivers these broadcasts to receivers that
        // are only declared in the manifest. The sticky connectivity broadcast replayed on
        // registration is no change, so it is not passed on.
        registerReceiver(new NetworkChangeReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                if (!isInitialStickyBroadcast()) {
                    super.onReceive(context, intent);
                }
            }
        }, new IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION));
        registerReceiver(new BluetoothStateReceiver(), new IntentFilter(BluetoothAdapter.ACTION_STATE_CHANGED));
    }

    /**
     * An id made once per installation and kept in its own preferences file.
     */
    private String readUniqueID() {
        SharedPreferences prefs = getSharedPreferences(PREF_UNIQUE_ID, Context.MODE_PRIVATE);
        String id = prefs.getString(PREF_UNIQUE_ID, null);
        if (id == null) {
            id = UUID.randomUUID().toString();
            prefs.edit().putString(PREF_UNIQUE_ID, id).commit();
        }
        return id;
    }

    /**
     * With a cached config the Azure client and the chat and survey clients are built at once,
     * not only when their module data is loaded again.
     */
    private void initFromCachedConfig() {
        AzureCacheMobileServiceClient = null;
        if (FilePersister.getInstance().readString("CACHE_CONFIG") == null) {
            return;
        }
        try {
            PEConfigReader.getInstance(true);
            ConfigModule appModule = PEConfigReader.getAppModule();
            AzureCacheMobileServiceClient = new MobileServiceClient(appModule.getString("AzureServiceUrl"), appModule.getString("AzureServiceKey"), this);
        } catch (Exception e) {
            Logger.LogError("App: no Azure config cache client: " + e.getMessage());
        }
        try {
            ChatConfig chatConfig = new ChatConfig();
            if (chatConfig.isEnabled()) {
                initChatService(chatConfig.getChatServiceAppKey(), chatConfig.getChatServiceUrl());
            }
            for (PEConfigReader.ACKFeaturePair module : PEConfigReader.allModules) {
                if (module.FeatureType == Feature.AskTheExpert) {
                    AskTheExpertConfig config = new AskTheExpertConfig(module.FeatureName);
                    initSurveyService(config.getSurveyServiceAppKey(), config.getSurveyServiceUrl());
                } else if (module.FeatureType == Feature.AskTheExpertDashboard) {
                    AskTheExpertDashboardConfig config = new AskTheExpertDashboardConfig(module.FeatureName);
                    initSurveyService(config.getSurveyServiceAppKey(), config.getSurveyServiceUrl());
                }
            }
        } catch (Exception e) {
            Logger.LogError("App: chat and survey services not set up: " + e.getMessage());
        }
    }

    public DaoSession getDaoSession() {
        return daoSession;
    }

    public void initChatService(String appKey, String url) {
        chatRetrofit = createRetrofit(appKey, url);
    }

    public void initSurveyService(String appKey, String url) {
        surveyRetrofit = createRetrofit(appKey, url);
    }

    public Retrofit getChatRetrofit() {
        return chatRetrofit;
    }

    public Retrofit getSurveytRetrofit() {
        return surveyRetrofit;
    }

    private Retrofit createRetrofit(final String appKey, String url) {
        OkHttpClient.Builder client = new OkHttpClient.Builder();
        if (!TextUtils.isEmpty(appKey)) {
            client.addInterceptor(new Interceptor() {
                @Override
                public okhttp3.Response intercept(Chain chain) throws IOException {
                    return chain.proceed(chain.request().newBuilder().header(APP_KEY_HEADER, appKey).build());
                }
            });
        }
        // Retrofit wants a base URL ending in '/'; the services' paths are absolute anyway.
        // Callbacks run on the main thread, as Retrofit arranges by itself on a device (it tells
        // Android by the VM's name, which a JVM host does not give).
        final Handler mainHandler = new Handler(Looper.getMainLooper());
        return new Retrofit.Builder()
                .baseUrl(url.endsWith("/") ? url : url + "/")
                .client(client.build())
                .callbackExecutor(mainHandler::post)
                .addConverterFactory(GsonConverterFactory.create())
                .build();
    }

    /** The chat or survey screen in front, which a push message is handed to. */
    public void setScreenActivity(Activity activity) {
        screenActivity = activity;
    }

    public Activity getScreentActivity() {
        return screenActivity;
    }

    public int getDevicePixelsPercentOfWidth(double percent) {
        return (int) (DisplayWidth * percent / 100);
    }

    /**
     * Gives every text in a table row the App module's FontColor.
     */
    public void processTableItemsTextColor(View view) {
        ConfigModule appModule = PEConfigReader.getAppModule();
        if (view == null || appModule == null || !appModule.hasKey("FontColor")) {
            return;
        }
        setTextColor(view, appModule.getColorAsInt("FontColor"));
    }

    private static void setTextColor(View view, int color) {
        if (view instanceof TextView) {
            ((TextView) view).setTextColor(color);
        } else if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setTextColor(group.getChildAt(i), color);
            }
        }
    }

    /**
     * Tints an action bar item's icon with the App module's NavBarFontColor.
     */
    public static void changeColorOfItem(MenuItem item) {
        if (item != null && item.getIcon() != null) {
            Drawable icon = DrawableUtil.applyColorFilter(item.getIcon(), PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
            item.setIcon(icon);
        }
    }

    public static boolean hasBackFacingCamera() {
        Camera.CameraInfo info = new Camera.CameraInfo();
        for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
            Camera.getCameraInfo(i, info);
            if (info.facing == Camera.CameraInfo.CAMERA_FACING_BACK) {
                return true;
            }
        }
        return false;
    }
}
