/*
 * Shows a one-to-one chat with the partner whose id arrives in the "ARTICLENUMBER" intent extra.
 * onCreate reads the chat config and the partner contact, finishes at once if chat is disabled,
 * sets the title, builds the views, fills the list from the message cache, asks the server whether
 * the partner is available, and marks this partner's unread messages. Sending disables input and
 * shows a progress dialog while a Retrofit call runs. On success the message is cached and shown;
 * on failure a dialog offers a retry that calls sendMessage again. While resumed, the activity is
 * registered with App as the screen activity, and onNewMessage appends messages from this partner.
 */
package de.rennemex.mlfbase.features.chat;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.chat.adapter.ChatsDetailAdapter;
import de.rennemex.mlfbase.features.contacts.ContactsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ChatsDetailActivity extends BaseActivity {

    private ListView messagesContainer;
    private Button sendBtn;
    private EditText messageEdit;
    private ChatsDetailAdapter adapter;
    private List<ChatMessage> chatHistory;
    /**
     * Key for the contact lookup, the availability check, the message cache, outgoing messages and
     * the filter in onNewMessage.
     */
    private String partnerId;
    private ChatUtil chatUtil;
    private TextView notAvailable;
    /**
     * JSON entry for the partner in its feature's contact list. It stays null when the partner is
     * unknown, and then the contact-details menu action does nothing.
     */
    private JsonObject item;
    private ContactsConfig contactConfig;
    private SingleContact partner;
    private ChatConfig chatConfig;
    private AppConfig appConfig;
    private ProgressBarWithTextHandler progressTextDialog;

    public String getPartnerId() {
        return partnerId;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chats_detail);
        partnerId = this.getIntent().getStringExtra("ARTICLENUMBER");
        // The lookup yields null when partnerId is not a known contact. In that case the title
        // stays the unknown-contact name and contactConfig and item stay null.
        partner = (SingleContact) ChatUtil.getContacts().get(partnerId);
        chatConfig =  ChatUtil.getChatConfig();
        chatUtil = new ChatUtil();
        appConfig = new AppConfig();
        // The progress handler is created before the enabled check, so it exists even on the path
        // that finishes immediately.
        progressTextDialog = new ProgressBarWithTextHandler(this, chatConfig.getSendingMessage());
        // Returning right after finish() skips view setup, the availability request and the unread
        // update for a disabled chat.
        if (!chatConfig.isEnabled()){
            finish();
            return;
        }
        // This is the default title, and it is replaced below only when the partner resolves to a
        // contact entry.
        setTitle(chatConfig.getUnknownContactname());
        if (partner != null) {

            contactConfig = new ContactsConfig(partner.getFeatureName());
            if (contactConfig != null) {
                JsonArray items = ChatUtil.getChatContacts(partner.getFeatureName() ,false);
                // The entry is matched by the partner's user id, and the title is the value of
                // whichever field the contact config names as its details title.
                item = JsonUtils.findItemByArticleNumber(items,partner.getUserId()  );
                setTitle(item.get(contactConfig.getDetailsTitleField()).getAsString());
            }
        }
        // Order matters here. initControls creates the views and the adapter that both the history
        // load and the availability callback write into, so it must run before
        // checkIfContactAvailable.
        trackViewGA();
        initControls();
        checkIfContactAvailable();
        chatUtil.updateUnreadMessages(partnerId);
    }

    public void checkIfContactAvailable(){
        try {
            // The request is asynchronous, and Retrofit on Android delivers its callbacks on the
            // main thread, so the callback can touch views directly.
            ContactService contactService = App.getInstance().getChatRetrofit().create(ContactService.class);
            Call<ResponseBody> result = contactService.isAvailable(App.getInstance().APIKey,partnerId);
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    int code = response.code();
                    // A success code enables chatting. Any other code enables input only if the
                    // config allows chatting with users who are not logged in, and in both cases
                    // the red "not available" banner is shown.
                    if (ChatHttpStatusCode.isSuccess(code)){
                        setMessageContainerEnabled(true);
                    } else {
                        setMessageContainerEnabled(chatConfig.allowChatWithNotLoggedInUser());
                        showTextNotAvailable();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                }
            });

        } catch (Exception e) {
            // Only errors thrown while building or enqueuing the call end up here, and they are
            // logged without changing the UI.
            Logger.LogError(e.getMessage());
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.chat_contacts_details, menu);
        MenuItem menuitem = menu.findItem(R.id.action_contact_details);
        if (menuitem != null){
            Drawable icon = menuitem.getIcon();
            // The icon is tinted with the configured navigation bar font colour so it matches the
            // toolbar text.
            DrawableUtil.applyColorFilter(icon, PEConfigReader.getAppModule().getColorAsInt("NavBarFontColor"));
            menuitem.setIcon(icon);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {

        // Contact details open only when both the contact entry and the partner resolved. The
        // intent carries the entry's ArticleGuid and the partner's feature name, and super is
        // always called afterwards.
        if (menuItem.getItemId() == R.id.action_contact_details && item != null && partner != null){
            Intent intent = new Intent(this, ContactsDetailActivity.class);
            intent.putExtra("ARTICLEGUID", item.getAsJsonObject().get("ArticleGuid").getAsString());
            intent.putExtra("CALLER_FEATURENAME", partner.getFeatureName());
            startActivity(intent);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    private void showTextNotAvailable(){
        notAvailable.setText(chatConfig.getErrorContactNotAvailable());
        notAvailable.setTextColor(chatConfig.getFontColorError());
        notAvailable.setBackgroundColor(chatConfig.getBackColorError());
        notAvailable.setVisibility(View.VISIBLE);

    }

    /**
     * The list, the text field and the button are toggled together. sendMessage relies on this to
     * block input while a request is running.
     */
    private void setMessageContainerEnabled(boolean enable) {
        messagesContainer.setEnabled(enable);
        messageEdit.setEnabled(enable);
        sendBtn.setEnabled(enable);
    }

    private void initControls() {
        messagesContainer = (ListView) findViewById(R.id.messagesContainer);
        messageEdit = (EditText) findViewById(R.id.messageEdit);
        sendBtn = (Button) findViewById(R.id.chatSendButton);
        sendBtn.setText(chatConfig.getSendButton());

        notAvailable = (TextView) findViewById(R.id.not_available);

        messagesContainer.setBackground(new ColorDrawable(chatConfig.getBackColor()));
        messageEdit.setBackground(new ColorDrawable(Color.WHITE));
        sendBtn.setTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("ToolBarFontColor"));
        sendBtn.setBackground(new ColorDrawable(Color.TRANSPARENT));
        findViewById(R.id.container).setBackground(new ColorDrawable(PEConfigReader.getModule(Feature.App).getColorAsInt("ToolBarBackColor")));
        getActionBar().setDisplayHomeAsUpEnabled(true);
        messageEdit.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The send button is shown only while the field holds text. The click handler
                // checks for empty text again before sending.
                sendBtn.setVisibility(!TextUtils.isEmpty(s) ? View.VISIBLE : View.GONE);
            }
        });
        // The history is loaded before the click listener is attached, so the adapter exists
        // before any send can call displayMessage.
        loadHistory();
        sendBtn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {

                String messageText = messageEdit.getText().toString();
                if (!TextUtils.isEmpty(messageText)) {
                    sendMessage(messageText);
                }
            }
        });
    }

    /**
     * Shared by the history load, confirmed sent messages and incoming messages. Each call appends
     * one message, refreshes the list and scrolls to the end.
     */
    public void displayMessage(ChatMessage message) {
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    private void scroll() {
        // This selects the last row. For example, with 5 messages it selects index 4.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    private void loadHistory() {
        // get the existing messages for this user
        chatHistory = chatUtil.getAllFromCache(true, partnerId);
        // The adapter starts empty and is filled through displayMessage, so each cached message
        // triggers its own refresh and scroll.
        adapter = new ChatsDetailAdapter(this, new ArrayList<ChatMessage>());
        messagesContainer.setAdapter(adapter);
        try {
            for (int i = 0; i < chatHistory.size(); i++) {
                ChatMessage message = chatHistory.get(i);
                displayMessage(message);
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * The controls stay disabled and the progress dialog stays visible until one of the callbacks
     * or the catch block below runs.
     */
    public void sendMessage(final String message) {
        setMessageContainerEnabled(false);
        showProgressTextDialog();
        try {
            MessageService service = App.getInstance().getChatRetrofit().create(MessageService.class);
            // The body holds the API key, the logged-in user from ChatPrefs, the partner, the
            // text, and a hash built by MD5Util from the user, the partner and the text.
            MessageBody messageBody = new MessageBody(App.getInstance().APIKey, ChatPrefs.getInstance().getUser(), partnerId, message, MD5Util.createMessageHash(ChatPrefs.getInstance().getUser(), partnerId, message));
            Call<CreateMessageData> result = service.create(messageBody);
            result.enqueue(new Callback<CreateMessageData>() {
                @Override
                public void onResponse(Call<CreateMessageData> call, Response<CreateMessageData> response) {
                    hideProgressTextDialog();
                    int code = response.code();
                    if (ChatHttpStatusCode.isSuccess(code)) {
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSuccessLabel);
                        CreateMessageData data = response.body();
                        // The local copy is marked as the user's own message and takes its id from
                        // the server response.
                        ChatMessage msg = new ChatMessage();
                        msg.setMe(true);
                        msg.setID(data.getMessageId());
                        msg.setMessage(message);
                        msg.setPartnerId(partnerId);
                        try {
                            // If the server's creation date cannot be mapped, the current device
                            // time is used instead, so the message always has a date.
                            msg.setCreated(ChatMessage.mapDate(data.getCreated()));
                        } catch (Exception e) {
                            e.printStackTrace();
                            msg.setCreated(new Date());
                        }
                        // The message is cached before the input is cleared and displayed, so it
                        // also appears in the history the next time the screen opens.
                        chatUtil.addToCache(msg);
                        messageEdit.setText("");
                        setMessageContainerEnabled(true);
                        displayMessage(msg);
                    } else {
                        // Zeige Fehler an das die Nachricht nicht gesendet werden konnte.
                        GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSendMessageNotPossibleLabel);
                        // On this path the controls stay disabled until the dialog is answered. A
                        // retry disables them again, and any other answer re-enables them.
                        showErrorMessage(message);
                    }
                }

                @Override
                public void onFailure(Call<CreateMessageData> call, Throwable t) {
                    hideProgressTextDialog();
                    // Unlike a rejected response, a transport failure re-enables the controls
                    // before the retry dialog opens.
                    setMessageContainerEnabled(true);
                    showErrorMessage(message);
                }
            });

        } catch (Exception e) {
            // This covers exceptions thrown while building or enqueuing the request, and it is
            // handled the same way as a transport failure.
            hideProgressTextDialog();
            setMessageContainerEnabled(true);
            showErrorMessage(message);
        }
    }

    /**
     * The dialog's positive button is the configured repeat text, and its negative button is the
     * app's cancel text.
     */
    private void showErrorMessage(final String sendingText) {
        final DialogResultListener listener = new DialogResultListener() {
            @Override
            public void dialogResult(DialogResult result) {
                if (result == DialogResult.YES) {
                    //Nachricht nocheinmal senden
                    GA.trackView(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAgainLabel, MLFGaIntStrings.ChatSendMessageAgainLabel);
                    GA.trackEvent(chatConfig.getTitleAnalytics(), MLFGaIntStrings.ChatSendMessageAction, MLFGaIntStrings.ChatSendMessageAgainLabel);
                    // A retry resends the exact same text through the full sendMessage path,
                    // including a new progress dialog and a new hash.
                    sendMessage(sendingText);
                } else {
                    // Any answer other than YES simply unlocks input, and the typed text stays in
                    // the field.
                    setMessageContainerEnabled(true);
                }
            }
        };
        AlertDialogHelper.showDialog(this, listener, chatConfig.getSendTitle(),
                chatConfig.getSendErrorBody(),
                chatConfig.getRepeatButton(),
                appConfig.getCancelButtonText());
    }

    private void showProgressTextDialog() {
        progressTextDialog.show();
    }

    private void hideProgressTextDialog() {
        progressTextDialog.hide();
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // onCreate records the first view, and each restart records another one, so returning to
        // this screen counts as a new view.
        trackViewGA();
    }

    private void trackViewGA(){
        // The screen name and the label are both the analytics title followed by the detail-screen
        // suffix.
        GA.trackView(chatConfig.getTitleAnalytics(), chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatDetailScreenSuffix, chatConfig.getTitleAnalytics() + MLFGaIntStrings.ChatDetailScreenSuffix);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // App holds this activity only while it is in the foreground, and onPause clears the
        // reference again.
        App.getInstance().setScreenActivity(this);
    }


    @Override
    protected void onPause() {
        super.onPause();
        App.getInstance().setScreenActivity(null);
    }

    /**
     * Zeigt eine neue Nachricht an, wenn sie vom aktuellen Chatpartner stammt.
     */
    public void onNewMessage(ChatMessage message) {
        // Messages are dropped once the activity is finishing. Only messages whose partner id
        // equals partnerId are marked read by their id and appended, so messages from other chats
        // do not show up here.
        if (!isFinishing()) {
            if (message.getPartnerId().equals(partnerId)) {
                chatUtil.updateUnreadMessage(message.getID());
                displayMessage(message);
            }
        }
    }
}
