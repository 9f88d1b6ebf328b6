/*
 * Downloads a file from a URL into the public Downloads directory on external storage and
 * announces it to the media scanner. tryDownloadingPDF is the entry point: it ensures the
 * directory exists, calls downloadFile, and on success calls registerDownloadedFile. downloadFile
 * takes the file name from the request URL, streams the response body to disk, and returns null on
 * any failure. getDirectoryDownload supplies the same target directory to both steps.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.support.annotation.NonNull;

import com.squareup.okhttp.Response;

import de.rennemex.mlfbase.service.tasks.helper.RequestHelper;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class FileDownloadHelper {

    public static final String PDF_GOOGLE_DOCS_URL = "https://docs.google.com/gview?embedded=true&url=";

    /**
     * Returns the saved file, or null if the download failed. A failure is only logged, so callers
     * must check for null.
     */
    public File tryDownloadingPDF(Context ctx, String pdfPath) {
        File outFile = null;

        File dlDir =  new File(getDirectoryDownload());
        // mkdir creates only the last directory level. Its result is not checked; a missing
        // directory surfaces later as a failed write.
        if(!dlDir.exists()){
            dlDir.mkdir();
        }
        File downloadFileTry = downloadFile(pdfPath);

        if(downloadFileTry != null) {
            outFile = downloadFileTry;
            registerDownloadedFile(ctx, outFile);

        } else {
            Logger.LogDebug("Error in tryDownloadingPDF(); url:" + pdfPath);
        }

        return outFile;
    }

    private void registerDownloadedFile(Context context, File file) {
        // From KitKat on, the file itself is handed to the media scanner. Older versions get a
        // media-mounted broadcast for the file URI instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT){
            context. sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE, Uri.fromFile(file)));
        } else {
            context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_MOUNTED, Uri.fromFile(file)));
        }
    }

    private File downloadFile(String fileURL) {
        // 32 KiB copy buffer.
        int BUFFER_SIZE = 1024 * 32;

        File outFile = null;

        Response response = null;
        try  {
                response = RequestHelper.getInstance().getResponseFromUrl(fileURL);

                // A null response, or a status message other than "OK" (case-insensitive), skips
                // the download, and null is returned.
                if(response != null && response.message().equalsIgnoreCase("OK")) {

                    String fileName = null;


                        try {
                             // The file name is everything after the last '/' of the request URL,
                             // so ".../files/report.pdf" is saved as "report.pdf".
                             Uri uri = Uri.parse(response.request().url().toString());
                             File f = new File(""+uri);
                             fileName = f.getName();

                        } catch (Exception excUrl2) {
                            Logger.LogError("Cannot be parsed: " + response.request().url());
                        }


                        if ( fileName == null ) {
                            Logger.LogError("downloadFile(): fileName is null:");
                            return outFile;
                        }

                        // FileOutputStream truncates an existing file of the same name, so a
                        // repeated download replaces the earlier copy.
                        outFile = new File(getDirectoryDownload(), fileName);


                    InputStream inputStream = null;
                    FileOutputStream outputStream = null;
                    try {
                                inputStream = response.body().byteStream();
                                outputStream = new FileOutputStream(outFile);

                                byte[] buffer = new byte[BUFFER_SIZE];
                                int bufferLength = 0;

                                // read returns -1 at end of stream, which ends the loop.
                                while ((bufferLength = inputStream.read(buffer)) > 0) {
                                    outputStream.write(buffer, 0, bufferLength);
                                }
                                outputStream.close();
                                inputStream.close();
                    }   catch (IOException excRead) {
                        Logger.LogError(excRead.getMessage());
                        closeQuietly(outputStream);
                        // A partial file is deleted and null returned, so callers never receive a
                        // truncated download. closeQuietly is called first so the stream is closed
                        // before the delete.
                        outFile.delete();
                        outFile = null;
                    }   finally {
                        closeQuietly(outputStream);
                        closeQuietly(inputStream);
                    }

                }



        }   catch (Exception exc) {
            Logger.LogError(exc.getMessage());
        }   finally {
            // Releases the response body on every path, including the early return for a missing
            // file name.
            RequestHelper.closeBody(response);
        }

        return outFile;
    }

    /**
     * Closes a stream and ignores any IOException. Null is a no-op, which allows the double
     * closing done in downloadFile.
     */
    private static void closeQuietly(java.io.Closeable closeable) {
        if (closeable != null) {
            try {
                closeable.close();
            } catch (IOException ignored) {
            }
        }
    }

    @NonNull
    private String getDirectoryDownload() {
        return Environment.getExternalStoragePublicDirectory(
                Environment.DIRECTORY_DOWNLOADS).toString();
    }

}
