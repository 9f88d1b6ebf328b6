/*
 * Queries the mobile-services table ConfigCache for a config matching the app key, OS, app version
 * and the hash of the config last stored, and reports the outcome through bus events rather than
 * the return value. The query runs asynchronously. execute itself posts ConfigLoadAzureFailedEvent
 * only when package info cannot be found or setting up the query throws. Otherwise the callback
 * later posts either ConfigLoadedCompleteAzureEvent or ConfigLoadAzureFailedEvent. Each returned
 * row whose Value is not "304" overwrites CACHE_CONFIG and the stored hash.
 */
package de.rennemex.mlfbase.service.tasks;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.microsoft.windowsazure.mobileservices.MobileServiceTable;
import com.microsoft.windowsazure.mobileservices.QueryOrder;
import com.microsoft.windowsazure.mobileservices.ServiceFilterResponse;
import com.microsoft.windowsazure.mobileservices.TableQueryCallback;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ConfigLoadAzureFailedEvent;
import de.rennemex.mlfbase.bus.events.ConfigLoadedCompleteAzureEvent;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.types.ConfigCache;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.List;

public class AzureConfigServiceTask
{
    public boolean execute()
    {
        try
        {
            PackageInfo pInfo;
            try
            {
                pInfo = App.getInstance().getPackageManager().getPackageInfo(App.getInstance().getPackageName(), 0);
            }
            catch (PackageManager.NameNotFoundException e)
            {
                e.printStackTrace();
                Logger.LogWarning("Azure: PackageInfo failed, aborting registration to azure");
                BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
                return false;
            }

            // A null PackageInfo falls back to version "1.0".
            String versionname = pInfo == null ? "1.0" : pInfo.versionName;

            // With no stored hash the literal "NotSet" is sent, so a first run always asks with
            // that value.
            String CurrentHash = App.preferences.getString(App.AzureConfigCacheCurrentHash, null)==null?"NotSet": App.preferences.getString(App.AzureConfigCacheCurrentHash, null);

            MobileServiceTable<ConfigCache> mToDoTable = App.AzureCacheMobileServiceClient.getTable("ConfigCache", ConfigCache.class);
            mToDoTable.parameter("AppName", App.getInstance().APIKey)
                    .parameter("Hash",CurrentHash)
                    .parameter("Os", "Android")
                    .parameter("AppVersion", versionname)
                    .orderBy("id", QueryOrder.Ascending)
                    .execute(new TableQueryCallback<ConfigCache>()
            {
                @Override
                public void onCompleted(List<ConfigCache> result,
                                        int count, Exception exception, ServiceFilterResponse response)
                {
                    // This runs in the query callback after execute has already returned, so
                    // failures here can only be reported by event.
                    if (exception == null)
                    {
                        for(ConfigCache b : result)
                        {
                            // Rows with Value "304" are skipped and leave the cached config and
                            // hash untouched.
                            if(!b.Value.equals("304"))
                            {
                                Logger.Log("Azure value: " + b.Value);
                                // The config is stored before its hash, so the hash sent next time
                                // matches the config written here; with several rows, the last
                                // non-"304" row wins.
                                FilePersister.getInstance().persistString(b.Value, "CACHE_CONFIG");
                                App.preferences.edit().putString(App.AzureConfigCacheCurrentHash, b.Hash).apply();
                                // This runs after the new config and hash are stored.
                                PEConfigReader.getInstance(true);
                            }
                        }
                        // Posted after the loop even when the result was empty or every row was
                        // skipped.
                        BusProvider.getInstance().post(new ConfigLoadedCompleteAzureEvent(false, true));
                    }
                    else
                    {
                        Logger.LogError("" + exception.getMessage());
                        BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
                    }
                }
            });
        }
        catch (Exception e)
        {
            e.printStackTrace();
            BusProvider.getInstance().post(new ConfigLoadAzureFailedEvent());
        }

        return false;
    }
}
