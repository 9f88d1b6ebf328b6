/*
 * Performs HTTP requests for the native locator layer, running each one as its own AsyncTask on a
 * parallel pool. httpRequest hands out an increasing id, records the task in runningTasks and
 * starts it. The task's background step opens an HttpURLConnection, sends headers and either an
 * upload file or the body, then fills the given response with the code, the headers and either a
 * downloaded file or the body text. Each outcome reaches the native side once through the result
 * callback: onPostExecute sends the task's status, or onCancelled sends a cancellation. The shared
 * offline flag makes connectivity checks and new requests report no connection.
 */
package com.norlavik.core;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.AsyncTask;
import android.support.annotation.RequiresPermission;
import android.support.v4.os.AsyncTaskCompat;

import com.norlavik.locator.CppAsyncResultOfNetworkStatus;
import com.norlavik.locator.CppMapOfStringsAndStrings;
import com.norlavik.locator.HttpMethod;
import com.norlavik.locator.HttpRequest;
import com.norlavik.locator.HttpResponse;
import com.norlavik.locator.INetworkProvider;
import com.norlavik.locator.IProgressListener;
import com.norlavik.locator.NetworkStatus;
import com.google.common.base.Charsets;
import com.google.common.base.Strings;
import com.google.common.io.ByteSource;
import com.google.common.io.CharStreams;
import com.google.common.io.Closer;
import com.google.common.io.Files;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.InterruptedIOException;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.ProtocolException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicLong;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Network Provider for Android. Uses HttpURLConnection.
 */
public class HttpNetworkProvider extends INetworkProvider {

    /**
     * The anonymous class's enclosing class is HttpNetworkProvider, so the logger is named after
     * it.
     */
    private static final Logger LOG = LoggerFactory.getLogger(new Object() {}.getClass().getEnclosingClass());

    /**
     * Ids start at 0 and rise by one per request; being atomic, concurrent callers never receive
     * the same id.
     */
    private AtomicLong nextRequestId;
    /**
     * Read by checkInternetConnectivity and by every task when its background step starts.
     */
    private boolean offline = false;
    private Context context;
    /**
     * Keyed by the id returned from httpRequest; entries are removed by cancelRequest or when the
     * task finishes.
     */
    ConcurrentHashMap<Long, AsyncTask> runningTasks;

    /**
     * Creates an http network provider.
     * 
     * @param context
     *            The Android context
     */
    public HttpNetworkProvider(Context context) {
        this.context = context;
        nextRequestId = new AtomicLong();
        runningTasks = new ConcurrentHashMap<>();
    }

    /**
     * Returns true only when not offline and an active network exists and reports itself
     * connected; any exception while querying the system service is logged at debug level and the
     * result stays false.
     */
    @RequiresPermission("android.permission.ACCESS_NETWORK_STATE")
    @Override
    public boolean checkInternetConnectivity() {
        boolean connected = false;
        if (!offline) {
            try {
                ConnectivityManager manager = (ConnectivityManager) context.getSystemService(
                        Context.CONNECTIVITY_SERVICE);
                NetworkInfo networkInfo = manager.getActiveNetworkInfo();
                connected = networkInfo != null && networkInfo.isConnected();
            }
            catch (Exception e) {
                LOG.debug("Checking connectivity failed: ", e);
            }
        }
        return connected;
    }

    @Override
    public long httpRequest(HttpRequest request, HttpResponse response, IProgressListener listener,
                            CppAsyncResultOfNetworkStatus result) {
        // getAndIncrement returns the value before incrementing, so the first request gets 0 and
        // the second gets 1.
        long requestId = nextRequestId.getAndIncrement();
        LOG.info("executing request: {}", request.getUrl());
        RequestTask task = new RequestTask(request, response, listener, result);
        // The task is registered before it is started, so cancelRequest can find it as soon as the
        // id is returned, and a task that finishes quickly removes an entry that already exists.
        runningTasks.put(requestId, task);
        // Runs on the shared thread pool rather than the serial AsyncTask executor, so a slow
        // request does not hold back the others.
        AsyncTaskCompat.executeParallel(task);
        return requestId;
    }

    /**
     * cancel(true) may interrupt the worker thread. A cancelled task reports through onCancelled
     * instead of onPostExecute. Ids that are unknown or already finished are only logged.
     */
    @Override
    public void cancelRequest(long requestId) {
        AsyncTask task = runningTasks.get(requestId);

        if (task != null) {
            task.cancel(true);
            runningTasks.remove(requestId);
        } else {
            LOG.warn("Unknown request ID " + requestId);
        }
    }

    /**
     * Carries one request from start to finish. status stays null unless a path through
     * performRequest sets it, and connection is kept in a field so the final cleanup can
     * disconnect it.
     */
    private class RequestTask extends AsyncTask<Object, Object, Object> {

        private final HttpRequest request;
        private final HttpResponse response;
        private final IProgressListener listener;
        private final CppAsyncResultOfNetworkStatus resultCallback;
        private HttpURLConnection connection = null;
        /**
         * Null means nothing went wrong; onPostExecute turns it into NETWORK_OK.
         */
        private NetworkStatus status = null;

        private RequestTask(HttpRequest request, HttpResponse response, IProgressListener listener,
                            CppAsyncResultOfNetworkStatus result) {
            super();
            this.request = request;
            this.response = response;
            this.listener = listener;
            this.resultCallback = result;
        }

        private void setStatus(NetworkStatus status) {
            this.status = status;
        }

        /**
         * AsyncTask calls this on the main thread only when the task was not cancelled. The entry
         * is removed by value because the task does not know its own id.
         */
        @Override
        protected void onPostExecute(Object o) {
            super.onPostExecute(o);
            runningTasks.values().remove(this);
            if(status == null) {
                status = NetworkStatus.NETWORK_OK;
            }
            // this tells the c++ layer that we are done
            resultCallback.set(status);
        }

        /**
         * Each phase either continues or leaves early with a status. A return taken after an
         * isCancelled check leaves status untouched, because onCancelled reports the cancellation.
         */
        private void performRequest(HttpRequest request, HttpResponse response, IProgressListener listener,
                                    CppAsyncResultOfNetworkStatus result) {
            try {
                URL target = new URL(request.getUrl());
                connection = (HttpURLConnection) target.openConnection();
                configureConnection(connection, request.getMethod());
                CppMapOfStringsAndStrings headers = request.getHeaders();
                // Every request header is copied onto the connection with addRequestProperty,
                // before anything is sent.
                Iterator<String> it = headers.iterator();
                while(it.hasNext()){
                  String key = it.next();
                  String value = headers.get(key);
                  connection.addRequestProperty(key, value);
                }

                // If an existing upload file path is provided, we need to do a file upload.
                // Otherwise the request body is sent if it is not empty.
                Closer closer = Closer.create();
                String upload_file = request.getUpload_file();

                // Checked between phases, so a request cancelled before sending never writes a
                // body.
                if(isCancelled()) {
                    return;
                }

                try {
                    // An upload path that is non-null and non-empty wins over the body. If that
                    // file does not exist, the status is NETWORK_REQUEST_FAIL and nothing is sent.
                    // The body is only sent when there is no upload path.
                    if (upload_file != null && !upload_file.equals("")) {
                        File file_to_upload = new File(upload_file);
                        if(file_to_upload.exists()) {
                            Files.copy(file_to_upload, closer.register(new BufferedOutputStream(connection.getOutputStream())));
                        } else {
                            setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                            return;
                        }
                    } else if (!(request.getBody().isEmpty())) {
                        // The body string is written as UTF-8 bytes.
                        ByteSource
                                .wrap(request.getBody().getBytes(Charsets.UTF_8))
                                .copyTo(closer.register(new BufferedOutputStream(connection.getOutputStream())));
                    }
                }
                 catch (ConnectException e) {
                    setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                    return;
                }
                finally {
                    // Closing the output stream completes the request body before the response
                    // code is read.
                    closer.close();
                }

                if(isCancelled()) {
                    return;
                }
                // Sends the request if it has not been sent yet and blocks until the status line
                // arrives.
                int responseCode = connection.getResponseCode();
                LOG.debug("Response code: {}", responseCode);
                response.setCode(responseCode);

                CppMapOfStringsAndStrings headersFromResponse = response.getHeaders();
                // HttpURLConnection lists the status line under a null key, which the
                // null-or-empty check skips. Each value of a repeated header is passed to set in
                // order.
                for (Map.Entry<String, List<String>> entry : connection.getHeaderFields().entrySet()) {
                    List<String> values = entry.getValue();
                    if (!Strings.isNullOrEmpty(entry.getKey())) {
                        for (String value : values) {
                            headersFromResponse.set(entry.getKey(), value);
                        }
                    }
                }

                // Only 200, 201 and 202 go on to read a body. 401, 403, 404 and 304 end as
                // NETWORK_OK with the code already stored, so callers must check the code
                // themselves. Any other code, for example 204 or 500, becomes
                // NETWORK_REQUEST_FAIL.
                switch (responseCode) {
                    case HttpURLConnection.HTTP_ACCEPTED:
                    case HttpURLConnection.HTTP_CREATED:
                    case HttpURLConnection.HTTP_OK:
                        break;
                    case HttpURLConnection.HTTP_UNAUTHORIZED:
                    case HttpURLConnection.HTTP_NOT_FOUND:
                    case HttpURLConnection.HTTP_FORBIDDEN:
                    case HttpURLConnection.HTTP_NOT_MODIFIED:
                        setStatus(NetworkStatus.NETWORK_OK);
                        return;
                    default:
                        setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                        return;
                }

                if(isCancelled()) {
                    return;
                }

                String download_path = request.getDownload_path();
                // If an existing download file path is provided, we need to do a file download.
                // Otherwise the response is read into the response body.
                closer = Closer.create();
                try {
                    // The download path names a directory, which is created with mkdirs when it is
                    // missing; if creation fails the status is NETWORK_REQUEST_FAIL.
                    if (download_path != null && !download_path.equals("")) {
                        File file_to_download_to = new File(download_path);
                        if (!file_to_download_to.exists()) {
                            if(!file_to_download_to.mkdirs()) {
                                setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
                                return;
                            }
                        }

                        // Reading the header 'Content-Disposition' returns the file name;
                        // if the header does not exist, take the current time instead:
                        String filename = String.valueOf(System.currentTimeMillis());
                        String contentDisposition = connection.getHeaderField("Content-Disposition");
                        // Takes the text between the first and second '=', and getName keeps only
                        // its last path segment: "attachment; filename=report.pdf" gives
                        // "report.pdf", and a value "a/b.txt" gives "b.txt". Quotes around the
                        // value are kept as part of the name.
                        if (contentDisposition != null && contentDisposition.contains("=")) {
                            filename = new File(contentDisposition.split("=")[1]).getName();
                        }
                        response.setDownload_file_name(filename);

                        // create new file
                        File downloadDir = file_to_download_to;
                        // Built by string concatenation so the name is resolved inside the
                        // download directory.
                        file_to_download_to = new File(download_path + File.separator + filename);
                        File parentDir = file_to_download_to.getCanonicalFile().getParentFile();
                        // The canonical parent must be the canonical download directory. A name
                        // such as "..", which getName keeps, resolves outside that directory and
                        // is rejected with NETWORK_RESPONSE_FAIL.
                        if (parentDir == null || !parentDir.equals(downloadDir.getCanonicalFile())) {
                            LOG.error("Invalid file name {}. Cannot save response.", filename);
                            setStatus(NetworkStatus.NETWORK_RESPONSE_FAIL);
                            return;
                        }
                        // createNewFile returns false when the file already exists, so an existing
                        // file is never overwritten.
                        if (!file_to_download_to.createNewFile()) {
                            LOG.error("File {} already exists. Cannot save response.", file_to_download_to.getAbsolutePath());
                            setStatus(NetworkStatus.NETWORK_RESPONSE_FAIL);
                            return;
                        }

                        if(isCancelled()) {
                            return;
                        }

                        // get the content length for progress updates
                        int fileSize = connection.getContentLength();

                        final InputStream in = closer.register(connection.getInputStream());
                        final FileOutputStream out = closer.register(new FileOutputStream(file_to_download_to.getAbsolutePath()));
                        // read in the bytes
                        byte[] buffer = new byte[4096];
                        // Cumulative byte count passed to the listener. With full 4096-byte reads
                        // of a 10000-byte body, the listener receives 4096, 8192 and then 10000,
                        // each paired with 10000.
                        int sum = 0;
                        while (true) {
                            int numRead = in.read(buffer);
                            if (numRead == -1) {
                                break;
                            }
                            // Checked after each read, so cancelling stops the copy at the next
                            // chunk.
                            if(isCancelled()) {
                                return; // closer will close the streams
                            }
                            sum += numRead;
                            if (fileSize > -1 && listener != null) {
                                listener.onProgressUpdate(sum, fileSize);
                            }
                            out.write(buffer, 0, numRead);
                        }
                    }
                    else {
                        // Without an explicit charset the reader uses the platform default, which
                        // is UTF-8 on Android.
                        InputStreamReader in = closer.register(new InputStreamReader(connection.getInputStream()));
                        String responseString = CharStreams.toString(in);
                        response.setBody(responseString);
                    }
                }
                catch (InterruptedIOException e) {
                    LOG.info("Download interrupted");
                    setStatus(NetworkStatus.NETWORK_RESPONSE_FAIL);
                }
                finally {
                    closer.close();
                }
            }
            catch (FileNotFoundException e) {
                LOG.error("Error posting file at ", e);
                setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            }
            catch (ProtocolException e) {
                LOG.error("Error setting requestmethod: ", e);
                setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            }
            catch (MalformedURLException e) {
                LOG.error("Malformed URL: ", e);
                setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            }
            catch (UnknownHostException e) {
                LOG.warn("Could not execute request due to missing internet connection:");
                LOG.warn(e.getMessage());
                setStatus(NetworkStatus.NETWORK_NO_CONNECTION);
                return;
            }
            catch (IOException e) {
                LOG.error("Error while reading/writing from/to stream: ", e);
                setStatus(NetworkStatus.NETWORK_NO_CONNECTION);
            } catch (Throwable t) {
                LOG.error("unknown error while reading/writing from/to stream: ", t);
                setStatus(NetworkStatus.NETWORK_REQUEST_FAIL);
            }
            finally {
                // Runs on every exit, including the early returns after a cancellation or a
                // failure.
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        /**
         * Runs on the worker thread. The return value carries nothing; the outcome travels in
         * status.
         */
        @Override
        protected Object doInBackground(Object... objects) {
            if(offline) {
                setStatus(NetworkStatus.NETWORK_NO_CONNECTION);
            } else {
                performRequest(request, response, listener, resultCallback);
            }
            return null;
        }

        /**
         * Cancelled tasks never reach onPostExecute, so this is their only report. cancelRequest
         * has already removed the map entry.
         */
        @Override
        protected void onCancelled() {
            super.onCancelled();
            resultCallback.set(NetworkStatus.NETWORK_REQUEST_CANCELED);
        }
    }

    /**
     * setRequestMethod runs first. HttpURLConnection rejects an unsupported name such as
     * "NO_METHOD" with a ProtocolException, which performRequest reports as NETWORK_REQUEST_FAIL.
     * POST and PUT enable output for a body; GET and HEAD only read.
     */
    private void configureConnection(HttpURLConnection connection, HttpMethod httpMethod) throws ProtocolException {
        connection.setRequestMethod(getMethodName(httpMethod));
        switch (httpMethod) {
            case HTTP_POST:
            case HTTP_PUT:
                connection.setDoOutput(true);
                connection.setDoInput(true);
                break;
            case HTTP_GET:
                connection.setDoOutput(false);
                connection.setDoInput(true);
                break;
            case HTTP_HEAD:
                connection.setDoOutput(false);
                connection.setDoInput(true);
                break;
            default:
                throw new IllegalArgumentException("unknown method: " + httpMethod.toString());
        }
    }

    /**
     * Maps the four supported methods to their HTTP names; any other value yields "NO_METHOD".
     */
    private String getMethodName(HttpMethod httpMethod) {
        String methodName = "NO_METHOD";
        switch (httpMethod) {
          case HTTP_PUT:
            methodName = "PUT";
            break;
          case HTTP_POST:
            methodName = "POST";
            break;
          case HTTP_GET:
            methodName = "GET";
            break;
          case HTTP_HEAD:
            methodName = "HEAD";
            break;
        }
        return methodName;
    }

    /**
     * Affects connectivity checks made after the call and tasks whose background step starts after
     * it; requests already in progress are not interrupted.
     */
    public void setOffline(boolean offline) {
        this.offline = offline;
    }

}
