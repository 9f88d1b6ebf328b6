/*
 * Holds one connected client: its reply Messenger, its user, app and session keys, its listener
 * messengers and tracked files. It also holds a per-user directory under the app files directory,
 * named from an MD5 hex of the user ID.
 */
package com.norlavik.service;

import android.content.Context;
import android.os.Messenger;

import com.norlavik.core.FileUtils;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.HashSet;
import java.util.concurrent.CopyOnWriteArrayList;

public class ClientSession {
    public final CopyOnWriteArrayList<Messenger> listeners = new CopyOnWriteArrayList<>();
    public File cacheDir;
    public final HashSet<File> files = new HashSet<>();

    final File directory;
    public final Messenger messenger;
    final String userId, appKey, sessionKey;

    public ClientSession(ClientNotifier state, Messenger listener, String userId, String appKey, String sessionKey, Context context) {
        messenger = listener;
        this.userId = userId;
        this.appKey = appKey;
        this.sessionKey = sessionKey;
        // A null userId fails here, inside hashUserId.
        directory = new File(FileUtils.getFilesDir(context), hashUserId() + "/");
    }

    /**
     * Each digest byte is appended as hex with no zero padding, so 0x0a adds just "a". If MD5 is
     * unavailable, every user shares the directory "default_user".
     */
    private String hashUserId() {
        String result;
        try {
            MessageDigest digest = MessageDigest.getInstance("MD5");
            digest.update(userId.getBytes());
            byte messageDigest[] = digest.digest();

            StringBuffer hexString = new StringBuffer();
            for (int i = 0; i < messageDigest.length; i++) {
                hexString.append(Integer.toHexString(0xFF & messageDigest[i]));
            }
            result = hexString.toString();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            result = "default_user";
        }
        return result;
    }
}
