/*
 * Turns an incoming push, given as Intent extras, into UI updates, stored entries or system
 * notifications. Nothing happens unless the App module's PushEnabled flag is set. A "data" extra
 * with a "peack-type" of chat leads to a fetch of new chat messages, then to an update of the open
 * chat screen or a notification. A type of AskTheExpert updates the open expert detail screen. Any
 * other payload is handled as a generic push: it is stored in the PushModel table, with one entry
 * per feature, shown as a notification, and the feature is opened when the screen is on. onMessage
 * must be the entry point, because it sets ctxt, which the notification and vibration helpers
 * read.
 */
package de.rennemex.mlfbase;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.RingtoneManager;
import android.os.Vibrator;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennotia.android.sdk.HonestlySDK;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.ChatMessageReceivedEvent;
import de.rennemex.mlfbase.features.ask_the_expert.AskTheExpertDashboardDetailActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.features.splash_screen.SplashScreenActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ACKFirebaseMessanger {

    /**
     * One Gson parser shared by all instances; it is used only to parse the "data" JSON strings.
     */
    private static final JsonParser jsonParser = new JsonParser();

    /**
     * Set only on the chat path in onMessage; createChatNotification reads it for the fallback
     * contact name.
     */
    private ChatConfig chatConfig;
    private SingleContact contact;
    private Vibrator vibrator;
    /**
     * Assigned in onMessage before any routing; doVibrate, createChatNotification and doOnMessage
     * all take their resources and system services from it.
     */
    private Context ctxt;

    protected void onMessage(Context context, Intent intent) {
        Logger.Log("GCM: Message recieved");

        // With push disabled the message is dropped before ctxt is set, so no helper in this class
        // runs.
        if (PEConfigReader.getModule(Feature.App).getBool("PushEnabled")) {
            this.ctxt = context;

            String data = intent.getStringExtra("data");

            // The substring test is a cheap filter before parsing: data
            // {"peack-type":"chat","peack-chatmessageid":"42"} passes, while the same JSON written
            // with a space after the colon fails and is handled as a generic push instead.
            if ((TextUtils.isEmpty(data) == false) && data.contains("peack-type\":\"")) {

                String featureType = jsonParser.parse(data).getAsJsonObject().get("peack-type").getAsString();

                // A type other than chat or AskTheExpert matches neither branch, so that message
                // produces no notification at all.
                if (featureType.equals("chat")) {
                    chatConfig = ChatUtil.getChatConfig();

                    // With chat disabled in the chat config, chat pushes are dropped silently.
                    if (chatConfig.isEnabled()) {
                        doOnChatMessage(context, data);
                    }
                }

                else if (featureType.equals("AskTheExpert")) {
                    doOnAskTheExpertMessage(context, data);
                }

            } else {
                doOnMessage(context, intent);
            }
        }
    }

    /**
     * Reads the message id and action from the JSON and passes both on only when both are usable.
     */
    private void doOnAskTheExpertMessage(Context context, String json) {
        String messId = null;
        int messageId = 0;
        Action action = Action.None;

        // A missing key or a non-numeric id is logged and leaves messageId at 0 or the action at
        // None; for example, an id of "17" without "peack-action" keeps the action None, so
        // nothing is fetched.
        try {
            JsonObject jsonObj = jsonParser.parse(json).getAsJsonObject();
            messId = jsonObj.get("peack-chatmessageid").getAsString();
            messageId = Integer.parseInt(messId);

            String strAction = jsonObj.get("peack-action").getAsString();
            action = Action.fromString(strAction);


        } catch (Exception e) {
            Logger.LogDebug(e.getMessage());
        }

        // An id of "0" counts as missing, the same as a failed parse.
        if (messageId != 0 && action != Action.None) {
            getAskTheExpertMessage(messId, action);
        }
    }

    /**
     * Extracts the chat message id from the push; the id is used only to pick which fetched
     * message gets shown.
     */
    private void doOnChatMessage(Context context, String json) {
        String messId;
        int messageId = 0;

        try {
            messId = jsonParser.parse(json).getAsJsonObject().get("peack-chatmessageid").getAsString();
            messageId = Integer.parseInt(messId);

        } catch (Exception e) {
            Logger.LogDebug(e.getMessage());
        }

        // The fetch itself does not use this id; it asks for everything after the stored cursor in
        // ChatPrefs.
        if (messageId != 0) {
            getOthersMessages(context, messageId);
        }
    }

    private void getAskTheExpertMessage(String messageId, Action action) {

        // This path acts only while AskTheExpertDashboardDetailActivity is the current screen;
        // otherwise the push is ignored and no notification is shown.
        if (App.getInstance().getScreentActivity() instanceof  AskTheExpertDashboardDetailActivity) {

            // A delete needs no server call: a ChatMessage carrying just the id is enough for the
            // screen to find the entry it removes.
            if (action == Action.Delete) {
                ChatMessage message = new ChatMessage();
                message.setID(Integer.parseInt(messageId));

                ((AskTheExpertDashboardDetailActivity)App.getInstance().getScreentActivity()).onNewMessage(message, action);

                doVibrate();

            } else {

                try {
                    // Any other action loads the full message by id through the survey Retrofit
                    // instance.
                    MessageService service =
                            App.getInstance().getSurveytRetrofit().create(MessageService.class);

                    Call<GetMessage> result = service.get(App.getInstance().APIKey, messageId);

                    result.enqueue(new Callback<GetMessage>() {

                        @Override
                        public void onResponse(Call<GetMessage> call, Response<GetMessage> response) {

                            int code = response.code();

                            if (ChatHttpStatusCode.isSuccess(code)) {
                                try {
                                    GetMessage getMessage = response.body();
                                    ChatMessage message = ChatMessage.mapGet(getMessage);

                                    // The screen is checked again because the user may have left
                                    // it while the request was running; in that case the fetched
                                    // message is discarded.
                                    if (App.getInstance().getScreentActivity() instanceof  AskTheExpertDashboardDetailActivity) {
                                        ((AskTheExpertDashboardDetailActivity)App.getInstance().getScreentActivity()).onNewMessage(message, action);
                                        doVibrate();
                                    }
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                            }
                        }

                        @Override
                        public void onFailure(Call<GetMessage> call, Throwable t) {
                            Logger.LogDebug("onFailure in AskTheExpert: " +
                                    t.getMessage());
                        }
                    });
                } catch (Exception e) {
                    Logger.LogError(e.getMessage());
                }
            }
        }
    }

    /**
     * Fetches the messages newer than the stored cursor for the stored chat user, caches them,
     * moves the cursor forward and reacts to the one whose id matches the push.
     */
    private void getOthersMessages(final Context context, int messageId) {

        try {

            MessageService service =
                    App.getInstance().getChatRetrofit().create(MessageService.class);

            Call<OtherMessagesData> result =
                    service.otherMessages(App.getInstance().APIKey,
                            ChatPrefs.getInstance().getUser(), ChatPrefs.getInstance().getMessageId());

            final int messageIdFinal = messageId;

            result.enqueue(new Callback<OtherMessagesData>() {

                @Override
                public void onResponse(Call<OtherMessagesData> call, Response<OtherMessagesData> response) {
                    ChatUtil chatUtil;
                    ChatConfig chatConfig = ChatUtil.getChatConfig();
                     int code = response.code();

                    if (ChatHttpStatusCode.isSuccess(code)) {
                        // Only success codes reach this point; other codes and transport failures
                        // leave the cache and the cursor unchanged.
                        List<Message> values = response.body().getMessages();
                        List<ChatMessage> messages = ChatMessage.mapOthers(values);

                        if (!messages.isEmpty()) {
                            chatUtil = new ChatUtil();
                            chatUtil.addToCache(messages);

                            // The first returned item's id becomes the new cursor only if it is
                            // larger: stored 40 with first item 45 gives 45, while stored 50 with
                            // first item 45 keeps 50.
                            int lastMessageId = values.get(0).getId();

                            if (ChatPrefs.getInstance().getMessageId() < lastMessageId) {
                                ChatPrefs.getInstance().edit().setMessageId(lastMessageId).apply();
                            }

                            boolean found = false;

                            // Only the message matching the pushed id triggers UI work; all
                            // fetched messages were already cached above.
                            for (ChatMessage mes : messages) {

                                if (mes.getID() != messageIdFinal) {
                                    continue;
                                }

                                Activity screen = App.getInstance().getScreentActivity();

                                // The chat list refreshes itself. The detail screen receives the
                                // message only when it shows the same partner, and every other
                                // case, including a detail screen for a different partner, gets a
                                // system notification.
                                if (screen instanceof ChatsActivity) {
                                    ((ChatsActivity) screen).onNewMessage();
                                    doVibrate();

                                } else if (screen instanceof ChatsDetailActivity &&
                                           ((ChatsDetailActivity)screen).getPartnerId().equals(mes.getPartnerId()) ) {
                                    ((ChatsDetailActivity) screen).onNewMessage(mes);
                                    doVibrate();
                                } else {
                                    createChatNotification(context, mes);
                                }

                                // The bus event is posted once, and only when the pushed message
                                // was among the results.
                                found = true;

                                BusProvider.getInstance().post(new ChatMessageReceivedEvent());
                                break;
                            }

                            // Tracked only when the fetch returned messages; the label records
                            // whether the pushed id was found in them.
                            GA.trackEvent(
                                    chatConfig.getTitleAnalytics(),
                                    MLFGaIntStrings.ChatReceiveMessageAction,
                                    found ? MLFGaIntStrings.ChatSuccessLabel : MLFGaIntStrings.ChatWrongMessageLabel
                            );
                        }
                    }
                }

                @Override
                public void onFailure(Call<OtherMessagesData> call, Throwable t) {
                    Logger.LogDebug("onFailure in GCM:" + t.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Builds and posts a system notification for one chat message, titled with the sender's name.
     */
    private void createChatNotification(Context context, ChatMessage message) {
        Intent intent;

        // A tap leads to the chat detail when the screen is on and to the dashboard otherwise.
        if (CheckUtil.isScreenOn(ctxt.getApplicationContext())) {
            intent = new Intent(context, ChatsDetailActivity.class);
        } else {
            intent = new Intent(context, DashboardActivity.class);
        }
        // The dialog and partner extras are added only for a logged-in chat user, so otherwise the
        // tap just opens the target screen.
        if (ChatPrefs.getInstance().isLogged()) {
            intent.putExtra("SHOW_DIALOG", true);
            intent.putExtra("IS_CHAT", true);
            intent.putExtra("ARTICLENUMBER", message.getPartnerId());
        }

        // Request code 0 with FLAG_UPDATE_CURRENT means PendingIntents for the same activity share
        // one slot, and the newest extras replace those of earlier notifications.
        PendingIntent contentIntent =
                PendingIntent.getActivity(context, 0, intent,
                        PendingIntent.FLAG_UPDATE_CURRENT);

        // A partner missing from the contacts map gets the configured unknown-contact name.
        contact = (SingleContact) ChatUtil.getContacts().get(message.getPartnerId());

        String contactName = contact != null ? contact.getUserName() : chatConfig.getUnknownContactname();
        Bitmap notificationIcon =
                BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_notification);
        NotificationCompat.Builder mBuilder =
                new NotificationCompat.Builder(ctxt)
                        .setSmallIcon(R.drawable.ic_message_white)
                        .setLargeIcon(notificationIcon)
                        .setContentTitle(contactName)
                        .setContentIntent(contentIntent)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE)
                        .setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION))
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setLights(Color.RED, 0, 1)
                        .setContentText(message.getMessage());

        NotificationManager mNotificationManager =
                (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
        // The message id is the notification id, so each chat message gets its own notification,
        // and reposting the same id replaces it.
        mNotificationManager.notify(message.getID(), mBuilder.build());
    }

    /**
     * Vibrates for 300 ms, but only when CheckUtil reports vibration as enabled.
     */
    private void doVibrate() {
        if (CheckUtil.isVibratorOn(ctxt.getApplicationContext())) {
            vibrator = (Vibrator) ctxt.getApplicationContext().getSystemService(Context.VIBRATOR_SERVICE);

            if (vibrator != null) {
                vibrator.vibrate(300);
            }
        }
    }

    /**
     * Handles a push that is neither a chat nor an AskTheExpert push: it updates the stored
     * entries, posts a notification and may open the feature.
     */
    private void doOnMessage(Context context, Intent intent){
        Logger.Log("GCM: Message received");
        String featureName = intent.getStringExtra("feature");
        // A tap on the notification opens the splash screen, which receives the feature name.
        Intent intent2 = new Intent(context, SplashScreenActivity.class);
        intent2.putExtra("SHOW_DIALOG", true);
        intent2.putExtra("CALLER_FEATURENAME", featureName);

        PendingIntent contentIntent = PendingIntent.getActivity(context, 0, intent2, PendingIntent.FLAG_UPDATE_CURRENT);

        String inAppMessage = intent.getStringExtra("inAppMessage");

        PushModel pdm = new PushModel();
        PushModelDao pushModelDao = App.getInstance().daoSession.getPushModelDao();

        // HonestlySDK classifies the intent; its type chooses below between its own message fields
        // and the plain top* extras.
        HonestlySDK.HonestlyGCMMessage honestlyMsg = HonestlySDK.getHonestlyGCMMessage(intent);

        // Clean up stored push entries and mark the remaining ones as opened
        for (PushModel model : pushModelDao.queryBuilder().list()) {
            // After this pass every older entry is either deleted or marked opened, so only the
            // entry inserted below can be unopened.
            if (model.getFeatureName() == null) {
                pushModelDao.delete(model);
            } else if (model.getDialogOpened()) {

                // Entries that were already opened are removed when flagged moduleWithMarkOpened
                // and kept otherwise.
                if (model.getModuleWithMarkOpened()) {

                    pushModelDao.delete(model);
                } else {

                    model.setDialogOpened(true);
                    pushModelDao.update(model);
                }
            } else {

                model.setDialogOpened(true);
                pushModelDao.update(model);
            }
        }

        Bitmap notificationIcon = BitmapFactory.decodeResource(ctxt.getResources(), R.drawable.ic_notification);
        NotificationCompat.Builder mBuilder;

        // Both cases post with notification id 0, so each generic push replaces the previous
        // generic notification; chat ids never collide, since id 0 is filtered out earlier.
        switch (honestlyMsg.type) {
            case PUSH_NOT_TYPE_MSG:
                Logger.Log("GCM: Push message from Honestly");

                mBuilder = new NotificationCompat.Builder(ctxt)
                        .setSmallIcon(R.drawable.ic_message_white)
                        .setLargeIcon(notificationIcon)
                        .setContentTitle(honestlyMsg.title)
                        .setContentIntent(contentIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setContentText(honestlyMsg.message);

                mBuilder.setContentTitle(honestlyMsg.title);
                mBuilder.setContentText(honestlyMsg.message);

                GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category,
                        MLFGaIntStrings.RemoteNotification_Event_Action_MessageRecieved,
                        honestlyMsg.title);

                // Stored under the fixed feature name "Honestly" and already marked opened.
                pdm.setFeatureName("Honestly");
                pdm.setTitle(honestlyMsg.title);
                pdm.setMessage(honestlyMsg.message);
                pdm.setModuleWithMarkOpened(false);
                pdm.setDialogOpened(true);

                pdm.setDateTimeReceived(System.currentTimeMillis());

                // Only one entry per feature name is kept, so the previous Honestly entry is
                // deleted first.
                for (PushModel oldModel : pushModelDao.queryBuilder()
                        .where(PushModelDao.Properties.FeatureName.eq(pdm.getFeatureName())).list()) {
                    pushModelDao.delete(oldModel);
                }

                pushModelDao.insert(pdm);

                NotificationManager mNotificationManager = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager.notify(0, mBuilder.build());

                break;


            case NONE:

                // The notification text comes from the topTitle and topMessage extras.
                Logger.Log("GCM: Northwind push message. Title: " + intent.getStringExtra("topTitle"));

                GA.trackEvent(MLFGaIntStrings.RemoteNotification_Event_Category,
                        MLFGaIntStrings.RemoteNotification_Event_Action_MessageRecieved,
                        intent.getStringExtra("topTitle"));

                mBuilder = new NotificationCompat.Builder(ctxt)
                        .setSmallIcon(R.drawable.ic_message_white)
                        .setLargeIcon(notificationIcon)
                        .setContentTitle(intent.getStringExtra("topTitle"))
                        .setContentIntent(contentIntent)
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setAutoCancel(true)
                        .setContentText(intent.getStringExtra("topMessage"));

                mBuilder.setContentTitle(intent.getStringExtra("topTitle"));
                mBuilder.setContentText(intent.getStringExtra("topMessage"));

                pdm.setFeatureName(intent.getStringExtra("feature"));
                // The stored title is the topMessage extra and the stored message is the
                // inAppMessage extra, not the notification's title.
                pdm.setTitle(intent.getStringExtra("topMessage"));
                pdm.setMessage(inAppMessage);
                pdm.setModuleWithMarkOpened(false);
                // Stored as unopened; the cleanup pass of the next generic push marks it opened.
                pdm.setDialogOpened(false);

                pdm.setDateTimeReceived(System.currentTimeMillis());

                // only one entry per feature is kept: older ones of the same feature are replaced
                for (PushModel oldModel : pushModelDao.queryBuilder()
                        .where(PushModelDao.Properties.FeatureName.eq(pdm.getFeatureName())).list()) {
                    pushModelDao.delete(oldModel);
                }

                pushModelDao.insert(pdm);

                NotificationManager mNotificationManager2 = (NotificationManager) ctxt.getSystemService(Context.NOTIFICATION_SERVICE);
                mNotificationManager2.notify(0, mBuilder.build());

                break;
        }

        // When the screen is on, the feature named in the push is opened at once through the
        // access-checked start, in addition to the notification.
        if (CheckUtil.isScreenOn(App.getInstance())) {
            AccessControlHelper helper = new AccessControlHelper();

            helper.startActivityWithCheckedAccess(context, featureName);
        }
    }
}
