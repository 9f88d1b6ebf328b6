/*
 * Remembers the app's files directory on each lookup so that clearFilesDir can later delete that
 * directory together with everything beneath it.
 */
package com.norlavik.core;

import android.content.Context;

import java.io.File;

public class FileUtils {
    private static java.io.File filesDir;

    public static File getFilesDir(Context context) {
        filesDir = context.getFilesDir();
        return filesDir;
    }

    public static void clearFilesDir() {
        deleteRecursive(filesDir);
    }

    private static boolean deleteRecursive(java.io.File fileOrDirectory) {
        if (fileOrDirectory != null && fileOrDirectory.isDirectory())
            for (String child : fileOrDirectory.list())
                if (!deleteRecursive(new File(fileOrDirectory, child)))
                    return false;
        // Children are deleted first because a directory only deletes once it is empty; a null
        // argument returns false.
        return fileOrDirectory != null && fileOrDirectory.delete();
    }
}
