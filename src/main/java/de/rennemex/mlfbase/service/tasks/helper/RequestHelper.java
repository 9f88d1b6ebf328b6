/*
 * Fetches a URL synchronously with OkHttp and offers a static helper to close the body of the
 * response. getResponseFromUrl builds its own client for each call with 20-second connect and read
 * timeouts. A failed call is logged and returns null, so callers must null-check the result before
 * use and then pass it to closeBody.
 */
package de.rennemex.mlfbase.service.tasks.helper;

import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.Response;

import de.rennemex.mlfbase.utility.Logger;

import java.io.IOException;
import java.util.concurrent.TimeUnit;

public class RequestHelper {

    /**
     * Set on the first getInstance call and reused after that; it is public, so it can also be
     * assigned directly.
     */
    public static RequestHelper instance;

    public static RequestHelper getInstance() {
        if (instance == null) {
            instance = new RequestHelper();
        }
        return instance;
    }

    public Response getResponseFromUrl(String url) {
        Response ret;
        // A new client is built on every call, and both timeouts are set before the request is
        // made.
        OkHttpClient client = new OkHttpClient();
        client.setConnectTimeout(20, TimeUnit.SECONDS);
        client.setReadTimeout(20, TimeUnit.SECONDS);

        Request request = new Request.Builder().url(url).build();
        try {
            // execute blocks the calling thread until the response headers arrive or a timeout
            // fires; a non-2xx status still returns a Response rather than throwing.
            ret = client.newCall(request).execute();
        } catch (IOException e) {
            Logger.LogError("Loading of url " + url + " failed");
            ret = null;
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * Closes the body of a response from getResponseFromUrl. A null response or body is skipped,
     * and a failure to close is only printed.
     */
    public static void closeBody(Response response) {
        if (response == null || response.body() == null) {
            return;
        }
        try {
            response.body().close();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
