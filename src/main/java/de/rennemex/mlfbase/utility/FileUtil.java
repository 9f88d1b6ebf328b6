package de.rennemex.mlfbase.utility;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;

public class FileUtil {
    /**
     * Prüft ob das File im Asset-Directory existiert.
     *
     * @param context           der Context
     * @param pathInAssetsDir   Pfad im Assets-Direktory
     * @return {@code true}, wenn eine Datei mit diesem Namen existiert
     */
    public static boolean isAssetExists(Context context, String pathInAssetsDir) {
        boolean exists = false;

        InputStream in = null;
        try {
            in = context.getAssets().open(pathInAssetsDir);
            exists = in != null;
        } catch (IOException e) {
            // Ignoriere Ausnahme
        } finally {
            if(in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return exists;
    }
}
