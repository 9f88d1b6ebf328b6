/*
 * Request body for the contact endpoints, carrying app, user id, device id and device token. Only
 * app has a getter. The constructor takes its arguments as app, userId, deviceId, deviceToken,
 * which differs from the field order.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

public class ContactBody {
    String app;

    public String getApp() {
        return app;
    }

    public ContactBody(String app, String userId, String deviceId, String deviceToken) {
        this.app = app;
        this.deviceId = deviceId;

        this.deviceToken = deviceToken;
        this.userId = userId;
    }

    String deviceId;
    String deviceToken;
    String userId;
}
