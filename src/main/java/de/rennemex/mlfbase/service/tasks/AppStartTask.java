/*
 * Fetches the app-start JSON over HTTP and returns its result.ConfigService value. Its
 * result.Modified field decides whether the copy cached under CACHE_APPSTART is replaced. After a
 * failed request with tryPrimaryServerFirst true, the method retries once through execute(false);
 * a failure on that pass reads ConfigService from the cached app-start instead. Each write of
 * CACHE_APPSTART, and each unchanged Modified, refreshes CACHE_APPSTART_LAST_WRITE. The unchanged
 * case is only taken when CACHE_CONFIG, which ConfigServiceTask and AzureConfigServiceTask write,
 * already holds a config.
 */
package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Response;

import java.io.IOException;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

public class AppStartTask
{
	/**
	 * Returns null if neither the request nor the cache yields a value, "" if Modified is
	 * unchanged and a config is cached, and otherwise result.ConfigService from the response.
	 */
	public String execute(boolean tryPrimaryServerFirst) {
        // The base URL comes from the AppStartUrlKey preference or the literal default, and the
        // placeholders are then replaced in order with String.replace, which replaces every
        // occurrence; for example APIKey "abc" gives AppName=abc. An earlier value containing a
        // later placeholder word would be rewritten too.
        String parameterizedURL = "";
        if (tryPrimaryServerFirst) {
            parameterizedURL = App.preferences.getString(App.AppStartUrlKey, "https://configservice.example/AppStart.ashx");
            parameterizedURL = parameterizedURL +
                    "?AppName=APPNAME&PhoneId=PHONEID&Username=iPhone&AppVersion=APPVERSION&Os=Android&OsVersion=OSVERSION";
            parameterizedURL = parameterizedURL.replace("APPNAME", App.getInstance().APIKey);
            parameterizedURL = parameterizedURL.replace("PHONEID", App.getInstance().PhoneID);
            parameterizedURL = parameterizedURL.replace("APPVERSION", App.getInstance().Version);
            parameterizedURL = parameterizedURL.replace("OSVERSION", App.getInstance().OsVersion);
        } else {
            parameterizedURL = App.preferences.getString(App.AppStartUrlKey, "https://configservice.example/AppStart.ashx");
            parameterizedURL = parameterizedURL +
                    "?AppName=APPNAME&PhoneId=PHONEID&Username=iPhone&AppVersion=APPVERSION&Os=Android&OsVersion=OSVERSION";
            parameterizedURL = parameterizedURL.replace("APPNAME", App.getInstance().APIKey);
            parameterizedURL = parameterizedURL.replace("PHONEID", App.getInstance().PhoneID);
            parameterizedURL = parameterizedURL.replace("APPVERSION", App.getInstance().Version);
            parameterizedURL = parameterizedURL.replace("OSVERSION", App.getInstance().OsVersion);
        }

        Logger.Log("AppStartTask: Executing AppStartTask.execute() with URL: " + parameterizedURL);

        JsonParser parser = new JsonParser();
        String returnString = null;
        JsonObject newAppStartResponseObject;
        Response response = null;
        try {
            // Exceptions from the request are swallowed here so that a thrown request is handled
            // by the null check below, like an error status.
            response = RequestHelper.getInstance().getResponseFromUrl(parameterizedURL);
        } catch (Exception e) {
            e.printStackTrace();
        }

        // A thrown request leaves response null. Null and any status other than 2xx count as
        // failure.
        if (response == null || !response.isSuccessful()) {
            Logger.LogError("AppStartTask: Failed to get appstart from " + parameterizedURL);
            // The body is closed before retrying or reading the cache; closeBody is handed the
            // response even when it is null.
            RequestHelper.closeBody(response);
            if (tryPrimaryServerFirst) {
                Logger.Log("AppStartTask: Trying with secondary url.");
                // execute(false) never calls itself again, so at most two requests are made per
                // call.
                returnString = execute(false);
            } else {
                Logger.LogError("AppStartTask: Task failed. Trying to read cached appstart.");
                try {
                    // A missing cache file, malformed JSON or a missing result or ConfigService
                    // field all end in the catch, which returns null.
                    returnString = FilePersister.getInstance().readString("CACHE_APPSTART");
                    JsonObject appStartCache = parser.parse(returnString).getAsJsonObject();
                    returnString = appStartCache.get("result").getAsJsonObject().get("ConfigService").getAsString();
                } catch (Exception e) {
                    Logger.LogError("AppStartTask: Cache file CACHE_APPSTART not found or could not be read." + e.getMessage());
                    e.printStackTrace();
                    returnString = null;
                }
            }
        } else {
            try {
                // The finally block closes the body whether parsing succeeds or throws; a body
                // that is not a JSON object throws and yields null.
                newAppStartResponseObject = parser.parse(response.body().charStream()).getAsJsonObject();
                // Both fields are read below without a catch, so an answer lacking one fails here.
                newAppStartResponseObject.get("result").getAsJsonObject().get("Modified").getAsString();
                newAppStartResponseObject.get("result").getAsJsonObject().get("ConfigService").getAsString();
            } catch (IOException | RuntimeException e) {
                Logger.LogError("AppStartTask: Failed to read appstart from " + parameterizedURL);
                return null;
            } finally {
                RequestHelper.closeBody(response);
            }

            String oldAppStartCacheContent = null;
            try {
                // A failed read leaves oldAppStartCacheContent null, which the next check treats
                // as no cached app-start.
                oldAppStartCacheContent = FilePersister.getInstance().readString("CACHE_APPSTART");
            } catch (Exception e) {
                Logger.LogError("AppStartTask: Cache file CACHE_APPSTART not found or could not be read.");
            }

            // No old AppStart in Cache, or no config was cached for it
            if (oldAppStartCacheContent == null || FilePersister.getInstance().readString("CACHE_CONFIG") == null) {
                try {
                    FilePersister.getInstance().persistString(newAppStartResponseObject.toString(), "CACHE_APPSTART");
                    FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");

                    Logger.Log("AppStartTask: Saving new appstart with content: " + newAppStartResponseObject.toString());
                } catch (Exception e) {
                    Logger.LogError("AppStartTask: Persisting new config to filesystem failed. " + e.getMessage());
                    e.printStackTrace();
                }

                // ConfigService is returned whether or not persisting succeeded, so the caller
                // still gets the new config location.
                returnString = newAppStartResponseObject.get("result").getAsJsonObject().get("ConfigService").getAsString();
            } else {
                JsonObject oldAppStartResponseObject = parser.parse(oldAppStartCacheContent).getAsJsonObject();

                String oldModified = oldAppStartResponseObject.get("result").getAsJsonObject().get("Modified").getAsString();
                String newModified = newAppStartResponseObject.get("result").getAsJsonObject().get("Modified").getAsString();

                // Modified values are compared as exact strings: old "A" and new "A" return "",
                // meaning nothing changed, while "A" and "B" store the new document.
                if (oldModified.equals(newModified)) {
                    Logger.Log("AppStartTask: Modified is same. Did nothing.");
                    returnString = "";

                    // Only the timestamp is refreshed and CACHE_APPSTART keeps the old document.
                    // This write is outside any try, so an exception from it propagates to the
                    // caller.
                    FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
                } else {
                    Logger.Log("AppStartTask: Modified is not the same.");

                    // Persist appstart to filesystem
                    try {
                        // A failed write is only logged and ConfigService is still returned; the
                        // next run then compares against the old cached Modified again.
                        FilePersister.getInstance().persistString(newAppStartResponseObject.toString(), "CACHE_APPSTART");
                        FilePersister.getInstance().persistString(String.valueOf(System.currentTimeMillis()), "CACHE_APPSTART_LAST_WRITE");
                    } catch (Exception e) {
                        Logger.LogError("AppStartTask: Persisting new appstart to filesystem failed. " + e.getMessage());
                    }

                    returnString = newAppStartResponseObject.get("result").getAsJsonObject().get("ConfigService").getAsString();
                }
            }
        }

        return returnString;
    }
}
