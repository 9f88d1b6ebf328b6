/*
 * Keeps a random long for each installation in a file named "installation" in the app files
 * directory, creating the file on first use and caching the parsed value statically.
 * getInstallationId sets installationFile before the private read and write helpers use it.
 */
package com.norlavik.service;

import android.content.Context;

import com.norlavik.core.FileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.RandomAccessFile;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class IdServiceAndroid
{
    private static final Logger logger = LoggerFactory.getLogger(new Object() { }.getClass().getEnclosingClass());
    private static File installationFile;

    private IdServiceAndroid()
    { }

    private static long installationId = 0;

    public static synchronized long getInstallationId(Context context) {
        // 0 marks "not loaded", so after any failure the next call retries, and until then callers
        // get 0.
        if (installationId == 0) {
            installationFile = new File(FileUtils.getFilesDir(context), "installation");
            try {
                if (!installationFile.exists()) {
                    writeInstallationId();
                }
                installationId = Long.parseLong(readInstallationId());
            } catch (Exception e) {
                logger.debug("failed to read / write installation-file", e);
            }
        }
        return installationId;
    }

    private static String readInstallationId() throws IOException
    {
        RandomAccessFile randomAccessFile = new RandomAccessFile(installationFile, "r");
        byte[] bytes = new byte[(int) randomAccessFile.length()];
        randomAccessFile.readFully(bytes);
        randomAccessFile.close();
        // The whole file is decoded with the default charset as the decimal text written below.
        return new String(bytes);
    }

    private static void writeInstallationId() throws IOException
    {
        if (!installationFile.getParentFile().exists() && !installationFile.getParentFile().mkdirs()) {
            logger.warn("Could not create parent directory of installation file.");
        }
        FileOutputStream out = new FileOutputStream(installationFile);
        try {
            out.write(Long.toString(IdGenerator.randomId()).getBytes());
        } finally {
            out.close();
        }
    }
}
