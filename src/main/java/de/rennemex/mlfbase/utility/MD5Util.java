package de.rennemex.mlfbase.utility;

import android.text.TextUtils;

public class MD5Util {
    /* Prüft ob Passwort valide gespeichert wurde.
     * Erzeugt am Clients den Hash mit dem aktuell eingegebenen Passwort und vergleicht diesen mit dem zurück gelieferten HASH
     * */
    public static boolean isPasswordValid(String user, String password, String hash) {
        if (TextUtils.isEmpty(user) || TextUtils.isEmpty(password)) {
            return false;
        }

        String passwordHash = Hasher.md5(password);
        String userHash = Hasher.md5(user);

        String hashPasswordAndUser = Hasher.md5(passwordHash + userHash);

        return hashPasswordAndUser.equals(hash);
    }

    public static String createMessageHash(String senderId, String receiverId, String message) {
        return Hasher.md5(senderId + receiverId + message);
    }
}
