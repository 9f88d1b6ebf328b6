/*
 * Builds Android notifications: one that carries only ticker text, and one that opens a given
 * activity when tapped and shows a title and text. The second one uses the app's drawable named
 * "icon" for both the small and the large icon. It creates its `Notification` with `build()` or,
 * before Jelly Bean, `getNotification()`.
 */
package com.norlavik.service.localization;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Build;

/**
 * Creates Notifications.
 */
public class NotificationFactory {
    public static Notification createTickerNotification(String message) {
        Notification notification = new Notification();
        notification.tickerText = message;
        return notification;
    }

    @TargetApi(Build.VERSION_CODES.HONEYCOMB)
    public static Notification createNotification(Context context, Class<?> activityClass,
                                                  String title, String text) {
        Intent activityIntent = new Intent(context, activityClass);
        activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        activityIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        int flags = PendingIntent.FLAG_UPDATE_CURRENT;
        // Every call uses request code 100 with `FLAG_UPDATE_CURRENT`, so calls for the same
        // activity class update one shared `PendingIntent` instead of creating new ones.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, 100,
                activityIntent, flags);
        String pkgName = context.getPackageName();
        Resources resources = context.getResources();
        // `getIdentifier` returns 0 when the package has no drawable named "icon".
        int iconId = resources.getIdentifier("icon", "drawable", pkgName);
        Bitmap bitmap = BitmapFactory.decodeResource(context.getResources(), iconId);

        Notification.Builder builder = new Notification.Builder(context)
                .setLargeIcon(bitmap)
                .setSmallIcon(iconId)
                .setContentIntent(pendingIntent)
                .setContentTitle(title)
                .setContentText(text);
        // `Notification.Builder.build()` exists only from Jelly Bean (API 16), so older devices
        // use `getNotification()`.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN ? builder
                .getNotification() : builder.build();
    }
}
