/*
 * Refreshes the logged-in user's contact registration with the chat server and applies the
 * response code to local chat state. refreshContacts gates the call on login, expiry and the chat
 * config. doRefreshContacts picks a device token and sends it asynchronously. update then stores
 * that token on success, or logs the user out and wipes the message cache on an error code.
 */
package de.rennemex.mlfbase.utility.chat;

import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatServiceUtils {

    /**
     * Placeholder sent when no device token exists; update never saves it as the token.
     */
    final String REGID_UNKNOWN = "Unknown";

    public void refreshContacts() {
        if(!ChatPrefs.getInstance().isLogged()) return;

        if(ChatUtil.isChatExpired()) {
            // 920 lies in the error range, so an expired chat logs the user out and clears the
            // cache without contacting the server.
            update(ContactHttpStatusCode.UserLocked, "");
            return;
        }

        if(ChatUtil.getChatConfig().isEnabled()) {
            doRefreshContacts();
        }
    }

    private void doRefreshContacts() {
        final String s;
        String regid;
        // Token priority: the current GCM registration id, then the token saved by an earlier
        // successful refresh, then the placeholder.
        if (!TextUtils.isEmpty(GCMUtil.getInstance().getRegistrationId(App.getInstance())))
            regid = GCMUtil.getInstance().getRegistrationId(App.getInstance());
        else if (!TextUtils.isEmpty(ChatPrefs.getInstance().getToken()))
            regid = ChatPrefs.getInstance().getToken();
        else
            regid = REGID_UNKNOWN;
        // Final copy so the anonymous callback can hand the chosen token to update.
        s = regid;
        try {
            ContactService contactService = App.getInstance().getChatRetrofit().create(ContactService.class);
            ContactBody contact = new ContactBody(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), App.getInstance().UniqueID, regid);
            Call<ResponseBody> result = contactService.refresh(contact);
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    update(response.code(), s);
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    private void update(int code,String regid) {
        Logger.LogDebug("ChatServiceUtils Code:" + Integer.toString(code));
        // Only 200/201 and 920 to 930 change state; other codes, such as 900 to 903 or 999, are
        // only logged.
        if (ChatHttpStatusCode.isSuccess(code)) {
            if (!regid.equals(REGID_UNKNOWN))
                ChatPrefs.getInstance().edit().setToken(regid).apply();
        } else if (ChatHttpStatusCode.isError(code)) {
            ChatPrefs.getInstance().edit().
                    logOut().setMessageId(0).setModifiedDate(0L).apply();

            ChatUtil chatUtil = new ChatUtil();
            chatUtil.removeAllCache();
        }
    }
}
