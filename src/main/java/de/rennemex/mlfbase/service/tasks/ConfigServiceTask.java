/*
 * Downloads the config from the ConfigService URL supplied by the constructor and stores the raw
 * response body under CACHE_CONFIG. execute returns true only after a 2xx response was persisted.
 */
package de.rennemex.mlfbase.service.tasks;

import com.squareup.okhttp.Response;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.persistance.FilePersister;
import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;

import java.io.IOException;

public class ConfigServiceTask
{
	/***********************************************************
	 * Vars
	 ***********************************************************/

	private final String ConfigServiceUrl;

    /***********************************************************
	 * Constructor
	 ***********************************************************/

	public ConfigServiceTask(String ConfigServiceUrl) {
        this.ConfigServiceUrl = ConfigServiceUrl;
    }

	/***********************************************************
	 * Task
	 ***********************************************************/

	public boolean execute()
	{
		boolean returnInt = true;

		// For APIKey "abc" and Version "2.1" the suffix is
		// "?AppName=abc&AppVersion=2.1&Os=Android", appended unchanged to ConfigServiceUrl.
		String parameters = "?AppName=APPNAME&AppVersion=APPVERSION&Os=Android";
		parameters = parameters.replace("APPNAME", App.getInstance().APIKey);
        parameters = parameters.replace("APPVERSION", App.getInstance().Version);
		String parametrizedUrl = ConfigServiceUrl + parameters;

        Response response = RequestHelper.getInstance().getResponseFromUrl(parametrizedUrl);
		// Only a 2xx answer is a config; an error page must not replace the cached one.
		if (response == null || !response.isSuccessful())
		{
			RequestHelper.closeBody(response);
			returnInt = false;
		}
		else
		{
			try
			{
                // Reading the body with string() consumes it; an IOException while reading or
                // writing reports false.
                FilePersister.getInstance().persistString(response != null ? response.body().string() : null, "CACHE_CONFIG");
            }
			catch (IOException e)
			{
				e.printStackTrace();
				returnInt = false;
			}
		}

        return returnInt;
	}

}
