/*
 * Lists chat conversations grouped from a local message cache and pulls newer messages from the
 * chat server. onCreate and onRestart redirect when ChatPrefs reports no login, then load the
 * config and call getOtherMessages. getOtherMessages renders the cached groups at once, then
 * asynchronously asks for messages after the stored message id; newer ones are cached, the id is
 * stored and the list is rebuilt. onResume and onPause register and clear this activity as App's
 * current screen, and onNewMessage rebuilds the list from the cache.
 */
package de.rennemex.mlfbase.features.chat;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.chat.adapter.ChatsAdapter;
import de.rennemex.mlfbase.features.contacts.ContactsActivity;
import de.rennemex.mlfbase.features.dashboard.DashboardActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatServiceUtils;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;
import de.rennemex.mlfbase.widgets.ACKListView;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatsActivity extends BaseActivity {
    protected Feature featureType = Feature.Contacts;

    private ACKListView listView;
    private ChatServiceUtils chatServiceUtils;
    private ChatUtil chatUtil;

    private ChatConfig chatConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // When not logged in, the contacts screen is started in chat mode; the rest of onCreate
        // still runs afterwards.
        if (!ChatPrefs.getInstance().isLogged()) {
            Intent myIntent = new Intent(this.getApplicationContext(), ContactsActivity.class);
            myIntent.putExtra("IS_CHAT", true);
            // NO_HISTORY keeps the started screen off the back stack; NEW_TASK is needed because
            // the intent is started with the application context.
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(myIntent);
        }

        chatConfig = ChatUtil.getChatConfig();
        chatUtil = new ChatUtil();
        trackViewGA();
        setContentView(R.layout.activity_chats);
        setTitle(chatConfig.getTitle());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        listView = (ACKListView) findViewById(R.id.chat_indexedlistdetails_listview);

        // Contacts are refreshed when the stored token is empty, or when a GCM registration id
        // exists and differs from it. An empty token always refreshes; a null registration id with
        // a non-empty token does not.
        if (TextUtils.isEmpty(ChatPrefs.getInstance().getToken()) || (GCMUtil.getInstance().getRegistrationId(this) != null && !ChatPrefs.getInstance().getToken().equals(GCMUtil.getInstance().getRegistrationId(this)))) {
            chatServiceUtils = new ChatServiceUtils();
            chatServiceUtils.refreshContacts();
        }
        getOtherMessages();
    }


    @Override
    protected void onRestart() {

        super.onRestart();
        if (!ChatPrefs.getInstance().isLogged()) {
            // On restart a logged-out user is sent to the dashboard rather than the contacts
            // screen.
            Intent myIntent = new Intent(this.getApplicationContext(), DashboardActivity.class);
            myIntent.setFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
            myIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            this.startActivity(myIntent);
        }

        // Config and util are rebuilt only if missing, so trackViewGA and getOtherMessages below
        // have what they read.
        if (chatConfig == null)
            chatConfig = ChatUtil.getChatConfig();
        if (chatUtil == null)
            chatUtil = new ChatUtil();
        trackViewGA();
        getOtherMessages();
    }

    public void getOtherMessages() {
        // Cached groups are shown first, so the list has content before the network call returns.
        populateListView(chatUtil.getGroupedMessages());


        try {
            MessageService messageService = App.getInstance().getChatRetrofit().create(MessageService.class);

            Call<OtherMessagesData> result;
            // The request passes the API key, the user and the last stored message id, so the
            // server is asked only for messages after that id.
            result = messageService.otherMessages(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), ChatPrefs.getInstance().getMessageId());

            result.enqueue(new Callback<OtherMessagesData>() {
                @Override
                public void onResponse(Call<OtherMessagesData> call, Response<OtherMessagesData> response) {

                    int statusCode = response.code();

                    int max = 0;
                    if (ChatHttpStatusCode.isSuccess(statusCode)) {
                        List<Message> messages = response.body().getMessages();
                        if (!messages.isEmpty()) {
                            // The first message's id is taken as the newest. With a stored id of
                            // 40 and a first id of 45, the messages are cached, 45 is stored and
                            // the list redrawn; a first id of 40, or an empty list giving max 0,
                            // changes nothing.
                            max = messages.get(0).getId();
                        }
                        if (max > ChatPrefs.getInstance().getMessageId()) {
                            chatUtil.addToCache(ChatMessage.mapOthers(messages));
                            ChatPrefs.getInstance().edit().setMessageId(max).apply();
                            populateListView(chatUtil.getGroupedMessages());
                        }
                    }
                }

                @Override
                public void onFailure(Call<OtherMessagesData> call, Throwable t) {
                    // Failures are only logged; the cached list already shown stays in place.
                    Logger.LogDebug("onFailure:" + t.getMessage());
                }
            });
        } catch (Exception e) {
            // Errors while creating the service or the call are logged, and the cached list
            // remains displayed.
            Logger.LogError(e.getMessage());
        }

    }


    private void populateListView(List<ChatMessage> grouped) {
        try {
            ChatsAdapter chatsAdapter = new ChatsAdapter(grouped);
            listView.setAdapter(chatsAdapter);
        } catch (NoDataException e) {
            // If the adapter throws NoDataException, the list keeps whatever adapter it had
            // before.
            e.printStackTrace();
        }


    }


    private void trackViewGA() {
        GA.trackView(
                chatConfig.getTitleAnalytics(),
                chatConfig.getTitleAnalytics()
                        + MLFGaIntStrings.ChatOverviewScreenSuffix,
                chatConfig.getTitle());
    }


    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        MenuInflater inflater = getMenuInflater();
        inflater.inflate(R.menu.chat_contacs, menu);
        // The create-entry icon is recoloured through App after inflation.
        App.changeColorOfItem(menu.findItem(R.id.action_createentry));
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(final MenuItem item) {
        if (item.getItemId() == R.id.action_createentry) {
            // The create-entry action opens the contact picker for starting a chat.
            Intent intent = new Intent(this, ChatContactsActivity.class);
            startActivity(intent);
        }

        // Every item, including create-entry, is still passed to the base class, which handles the
        // rest, such as home/up.
        return super.onOptionsItemSelected(item);
    }


    @Override
    protected void onResume() {
        super.onResume();
        // onCreate has always attached an adapter via getOtherMessages, so the cast finds a
        // ChatsAdapter unless construction threw.
        ChatsAdapter ca = (ChatsAdapter) listView.getAdapter();
        ca.notifyDataSetChanged();
        // App holds this activity as the current screen only while it is resumed; onPause clears
        // it.
        App.getInstance().setScreenActivity(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setScreenActivity(null);
    }

    public void onNewMessage() {
        // The list is rebuilt from the cache only while the activity is not finishing.
        if (!isFinishing()) {
            populateListView(chatUtil.getGroupedMessages());
        }

    }
}
