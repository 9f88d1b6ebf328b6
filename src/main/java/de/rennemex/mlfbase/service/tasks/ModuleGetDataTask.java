/*
 * Fetches a URL, parses the response body as a JSON object and returns it serialized again as a
 * string. It returns null on a missing or non-2xx response, unreadable JSON, or JSON that is not
 * an object.
 */
package de.rennemex.mlfbase.service.tasks;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.squareup.okhttp.Response;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;
import de.rennemex.mlfbase.utility.Logger;

public class ModuleGetDataTask
{
	public String getData(String URL)
	{
		String parameterizedURL = URL;
		Logger.Log("Service: Executing ModuleGetDataTask.execute() with URL: " + parameterizedURL);

		JsonParser parser = new JsonParser();
		String returnString = null;
		Response response = RequestHelper.getInstance().getResponseFromUrl(parameterizedURL);
        // A null or error response fails, so the cached data stays.
        if (response == null || !response.isSuccessful())
		{
            Logger.LogError("Task failed.");
            RequestHelper.closeBody(response);
            return null;
		}

		JsonObject newAppStartResponseObject;
        try
		{
			// getAsJsonObject throws for arrays or primitives; that exception is caught below, so
			// those bodies also return null.
			newAppStartResponseObject = parser.parse(response.body().charStream()).getAsJsonObject();
		} catch (Exception e)
		{
			e.printStackTrace();
			return null;
		} finally
		{
			RequestHelper.closeBody(response);
		}

		// The result is Gson's re-serialization of the parsed object, so its whitespace may differ
		// from the body as received.
		returnString = newAppStartResponseObject.toString();

		return returnString;
	}

}
