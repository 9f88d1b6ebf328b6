// Stand-in for the Azure Mobile Services Android SDK v1 client, which no registry serves: plain
// HTTP with Gson against the service URL, the application key in X-ZUMO-APPLICATION. The request
// runs on a background thread; the callback is delivered on the main thread.
package com.microsoft.windowsazure.mobileservices;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Pair;

import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

public class MobileServiceClient {

    private static final Handler mainHandler = new Handler(Looper.getMainLooper());

    private final String appUrl;
    private final String appKey;

    public MobileServiceClient(String appUrl, String appKey, Context context) throws MalformedURLException {
        if (appUrl == null) {
            throw new MalformedURLException("no service URL");
        }
        new URL(appUrl);
        this.appUrl = appUrl.endsWith("/") ? appUrl : appUrl + "/";
        this.appKey = appKey;
    }

    public <E> MobileServiceTable<E> getTable(String name, Class<E> clazz) {
        return new MobileServiceTable<E>(this, name, clazz);
    }

    /** Calls {method} {url}/api/{apiName}?{parameters} with the JSON body, if any. */
    public void invokeApi(String apiName, final JsonElement body, final String httpMethod,
                          List<Pair<String, String>> parameters, final ApiJsonOperationCallback callback) {
        final String url = appUrl + "api/" + apiName + queryString(parameters);
        new Thread(new Runnable() {
            @Override
            public void run() {
                JsonElement result = null;
                Exception error = null;
                ServiceFilterResponse response = null;
                try {
                    response = request(httpMethod, url, body == null ? null : body.toString());
                    if (response.getContent().trim().length() > 0) {
                        result = new JsonParser().parse(response.getContent());
                    }
                } catch (Exception e) {
                    error = e;
                }
                final JsonElement r = result;
                final Exception ex = error;
                final ServiceFilterResponse res = response;
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(r, ex, res);
                    }
                });
            }
        }, "MobileServiceApi").start();
    }

    String getAppUrl() {
        return appUrl;
    }

    Handler getMainHandler() {
        return mainHandler;
    }

    static String queryString(List<Pair<String, String>> parameters) {
        if (parameters == null || parameters.isEmpty()) {
            return "";
        }
        StringBuilder sb = new StringBuilder();
        for (Pair<String, String> p : parameters) {
            sb.append(sb.length() == 0 ? '?' : '&').append(p.first).append('=').append(encode(p.second));
        }
        return sb.toString();
    }

    static String encode(String value) {
        try {
            return URLEncoder.encode(value == null ? "" : value, "UTF-8").replace("+", "%20");
        } catch (UnsupportedEncodingException e) {
            throw new IllegalStateException(e);
        }
    }

    /** One blocking request; a status outside 2xx becomes an IOException. */
    ServiceFilterResponse request(String method, String url, String body) throws IOException {
        HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
        try {
            connection.setRequestMethod(method);
            connection.setConnectTimeout(20000);
            connection.setReadTimeout(20000);
            // Only the application key and Accept headers are sent; the SDK also sends headers of
            // its own, such as X-ZUMO-INSTALLATION-ID and X-ZUMO-VERSION.
            connection.setRequestProperty("X-ZUMO-APPLICATION", appKey);
            connection.setRequestProperty("Accept", "application/json");
            if (body != null) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            InputStream in = status >= 400 ? connection.getErrorStream() : connection.getInputStream();
            String content = "";
            if (in != null) {
                ByteArrayOutputStream bytes = new ByteArrayOutputStream();
                byte[] buffer = new byte[4096];
                for (int n; (n = in.read(buffer)) != -1; ) {
                    bytes.write(buffer, 0, n);
                }
                in.close();
                content = bytes.toString("UTF-8");
            }
            // A status outside 2xx ends as an IOException carrying the body text, whereas the SDK
            // reports such failures as a MobileServiceException.
            if (status < 200 || status > 299) {
                throw new IOException("HTTP " + status + " from " + method + " " + url + ": " + content);
            }
            return new ServiceFilterResponse(status, content);
        } finally {
            connection.disconnect();
        }
    }
}
