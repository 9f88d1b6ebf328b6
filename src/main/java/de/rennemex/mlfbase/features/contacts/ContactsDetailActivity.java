/*
 * Shows one contact's detail page and lets the user log in to chat as that contact. onCreate finds
 * the entry in the cached feature data by the article guid passed in the intent, then fills in the
 * title, the HTML detail text and the image. The menu action opens a password dialog that checks
 * the input against a stored hash. A confirmed login calls createContact; on success it stores the
 * login in ChatPrefs and then either reloads messages or opens the chats screen, while the
 * other-device status code leads to relocateContact instead. userId (the entry's ArticleNumber) is
 * shared by every step, chatConfig is reloaded lazily where it may be null, and menu visibility
 * follows hideMenu and the login state.
 */
package de.rennemex.mlfbase.features.contacts;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.util.AttributeSet;
import android.view.InflateException;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.chat.ChatsActivity;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts.ContactService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.Message;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.MyMessagesData;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultCallback;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.alert_dialog.TextDialogResult;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.ContactHttpStatusCode;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.config.ContactsConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.LoadImageUtil;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.prefs.ChatPrefs;

import java.util.List;
import java.util.regex.Pattern;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class ContactsDetailActivity extends BaseActivity {

    /**
     * Feature kind of this screen; it is passed to the image URL generator in onCreate.
     */
    @SuppressWarnings("unused")
    private Feature featureType=Feature.Contacts;

    /**
     * Cached entries for this feature; item is the one entry this screen shows.
     */
    private JsonArray items;
    private JsonObject item;
    private TextView textTitle, textContent;
    private ImageView mainImageView;
    private ChatConfig chatConfig;
    private AppConfig appConfig;
    /**
     * userId is set at the end of onCreate from the entry's ArticleNumber and serves as the chat
     * user id in the password check, contact requests and hideMenu.
     */
    String featureName, userId;
    ChatUtil chatUtil;
    private ContactsConfig contactsConfig;
    /**
     * Created in onCreate, so the show and hide helpers depend on onCreate having run first.
     */
    private ProgressBarWithTextHandler progressTextDialog;

    @Override
    public void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // The caller's feature name selects the module config, which supplies the title, the field
        // names and the analytics title used throughout.
        featureName=getIntent().getStringExtra("CALLER_FEATURENAME");
        chatUtil = new ChatUtil();
        chatConfig= ChatUtil.getChatConfig();
        appConfig=new AppConfig();
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        textTitle = (TextView) findViewById(R.id.textMaintitle);
        mainImageView = (ImageView) findViewById(R.id.imageView);
        textContent = (TextView) findViewById(R.id.textView);
        View imageOverlay = findViewById(R.id.textImageTitle);
        // The image title overlay from the shared layout is not used here.
        imageOverlay.setVisibility(View.GONE);

        progressTextDialog=new ProgressBarWithTextHandler(this, chatConfig.getLoggingInMessage());

        // get Item data form CacheUtil
        items = CacheUtil.getFeatureOrNull(Feature.Contacts, featureName );
        // A missing cache is replaced by an empty array so the lookup still runs. A result without
        // ArticleGuid counts as not found and the screen closes; the return keeps the rest of
        // onCreate from reading a missing entry.
        item = JsonUtils.findItemByArticleGuid(items == null ? new JsonArray() : items, getIntent().getStringExtra("ARTICLEGUID"));
        if (!item.has("ArticleGuid")) {
            finish();
            return;
        }

        // ItemTextField in the module config names the entry field that holds the heading.
        textTitle.setText(item.get(PEConfigReader.getModuleByString(featureName).
                getString("ItemTextField")).getAsString());

        // if detail text exist get string from config by column in feature config
        if(!(processDetailText(featureName, item) == null) &&
                !(processDetailText(featureName, item).isEmpty())){
            // processDetailText is evaluated up to three times, each time rebuilding the string
            // from config. LinkMovementMethod makes links in the HTML clickable.
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(Html.fromHtml(processDetailText(featureName, item)));
            Pattern pattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, pattern, "http://");
        }

        String imageUrl= PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(
                featureType, featureName,item,getIntent().getStringExtra("ARTICLEGUID"));
        LoadImageUtil loadImageUtil= new LoadImageUtil();
        loadImageUtil.loadImage(imageUrl,mainImageView);

        // Used by the password check, contact requests and hideMenu, so it must be set before any
        // menu action can fire.
        userId = item.get("ArticleNumber").getAsString();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Nothing is inflated when hideMenu is true. A logged-in user gets the start-chat item,
        // and everyone else gets the login item, whose view is restyled by setMenuItemData.
        if(!hideMenu()){
            if(ChatPrefs.getInstance().isLogged()){
                getMenuInflater().inflate(R.menu.contacts_details, menu);
                App.changeColorOfItem(menu.findItem(R.id.action_start_chat));
            }else {
                getMenuInflater().inflate(R.menu.contacts_index_details, menu);
                setMenuItemData();
            }
        }
        return true;
    }

    /**
     * Installs a factory only when none is set, because a LayoutInflater accepts a factory only
     * once. For the action-menu item view it builds the view itself and, 200 ms later, sets the
     * login button label and the nav bar font colour. The delay lets this run after the menu has
     * applied its own title. Every other view, and any view whose creation throws, gets null so
     * the default inflation is used.
     */
    private void setMenuItemData(){
        if (getLayoutInflater().getFactory() == null){
            getLayoutInflater().setFactory(new LayoutInflater.Factory() {
                @Override
                public View onCreateView(String name, Context context, AttributeSet attrs) {
                    if (name.equalsIgnoreCase("com.android.internal.view.menu.ActionMenuItemView")) {
                        try {
                            final View view = getLayoutInflater().createView(name, null, attrs);
                            new Handler().postDelayed(new Runnable() {
                                public void run() {
                                    ((TextView) view).setText(chatConfig.getLoginButton());
                                    ((TextView) view).setTextColor(
                                            PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarFontColor"));
                                }
                            }, 200);
                            return view;
                        } catch (InflateException e) {

                        } catch (ClassNotFoundException e) {

                        }
                    }
                    return null;
                }
            });
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Stays true for the two handled items; any other item defers to the superclass.
        boolean retValueForSuperclass=true;
        // Handle item selection
        if (item.getItemId() == R.id.action_contacs_menu) {
            // The login item only exists when the user is not logged in.
            showLogInDialog();
        }else if(item.getItemId() == R.id.action_start_chat){
            Intent intent = new Intent(ContactsDetailActivity.this, ChatsDetailActivity.class);
            // The chat detail screen receives the contact's ArticleNumber as the chat partner.
            intent.putExtra("ARTICLENUMBER", this.item.
                    getAsJsonObject().get("ArticleNumber").getAsString());
            startActivity(intent);
        }else{
            retValueForSuperclass=super.onOptionsItemSelected(item);
        }
        return retValueForSuperclass;
    }

    @Override
    public boolean onPrepareOptionsMenu (Menu menu){
        // When the menu is hidden, returning true without calling super keeps the empty menu.
        if(hideMenu()){
            return true;
        }else{
            return super.onPrepareOptionsMenu(menu);
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Rebuilds the menu on return so that a login or logout made on another screen changes
        // which items are offered.
        this.invalidateOptionsMenu();
    }

    /**
     * DetailsTextFields is a comma-separated list of entry fields. The first field is read with an
     * empty default, and each later field that exists and is not JSON null is appended after a
     * "<br>". For example, "a,b,c" with b null gives the value of a, then "<br>", then the value
     * of c. Names are not trimmed, so a space after a comma becomes part of the key. A value made
     * only of commas splits to zero fields and yields "".
     */
    private String processDetailText(String featureName, JsonObject item){
        String textToFormat="";

        String[] fields = PEConfigReader.getModuleByString(featureName).
                getString("DetailsTextFields").split(",");

        // If detail text depends on multiple columns
        if(fields.length==0){
            textToFormat="";
        }else if(fields.length==1){
            textToFormat=JsonUtils.getString(item, fields[0], "");
        }else if(fields.length>1){
            textToFormat = JsonUtils.getString(item, fields[0], "");
            // Start on 2nd element because the first field is already processed
            int i = 1;
            while(i<fields.length){
                if((!(fields[i]==null)) && item.has(fields[i]) &&
                        !item.get(fields[i]).isJsonNull() ){
                    textToFormat=textToFormat + "<br>" + item.get(fields[i]).getAsString();
                }
                i++;
            }
        }
        return textToFormat;
    }

    /**
     * Does nothing unless this feature has a contacts config. The config is built on first use and
     * reused afterwards.
     */
    private void showLogInDialog() {
        if(contactsConfig==null){
            contactsConfig = new ContactsConfig(featureName);
        }
        if(contactsConfig.Exists()){
            GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    MLFGaIntStrings.ChatLogInAction,MLFGaIntStrings.ChatInputPasswordLabel);
            // The stored password hash comes from the entry field named by the contacts config. An
            // absent field gives "", which the check below receives as is.
            final String origHash=(item.get(contactsConfig.getChatPwdField())==null) ? ""
                    :   item.get(contactsConfig.getChatPwdField()).getAsString();
                // Checks are made in order and the first failure decides the result: empty input,
                // then a hash mismatch for userId and the input, then no network. Each failure is
                // tracked and returns the message and retry label for the dialog; only when all
                // pass is a positive result with empty text returned.
                DialogResultCallback dialogResultCallback= new DialogResultCallback() {
                    @Override
                    public TextDialogResult result(String input) {
                        TextDialogResult passwordDialogResult;
                        if(TextUtils.isEmpty(input)){
                            GA.trackEvent(PEConfigReader.getModuleByString(featureName)
                                            .getString("TitleAnalytics"),
                                    MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatErrorLabel);
                            passwordDialogResult=new TextDialogResult(false,chatConfig.getLoginPwdBody(),
                            chatConfig.getRepeatButton(), false);
                        }else if(!MD5Util.isPasswordValid(userId, input, origHash)){
                            GA.trackEvent(PEConfigReader.getModuleByString(featureName)
                                            .getString("TitleAnalytics"),
                                    MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatWrongPassLabel);
                            passwordDialogResult= new TextDialogResult(false,
                                    chatConfig.getLoginPwdWrongBody(),chatConfig.getRepeatButton(), true);
                        }else if (!NetworkStateUtil.isOnline(ContactsDetailActivity.this)){
                            GA.trackEvent(PEConfigReader.getModuleByString(featureName)
                                            .getString("TitleAnalytics"),
                                    MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatErrorLabel);
                            passwordDialogResult= new TextDialogResult(false,
                                    chatConfig.getLoginNoServerBody(),
                                    chatConfig.getRepeatButton(), true);
                        }else{
                            // All Test OK
                            passwordDialogResult=new TextDialogResult(true, "");
                        }
                        return passwordDialogResult;
                    }
                };

                // Only a YES answer, given after validation passed, starts the contact request.
                DialogResultListener listener = new DialogResultListener() {
                    @Override
                    public void dialogResult(DialogResult result) {

                        if(result==DialogResult.YES){
                            GA.trackEvent(PEConfigReader.getModuleByString(featureName)
                                            .getString("TitleAnalytics"),
                                    MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatErrorLabel);
                            createContact();
                        }
                    }
                };

                // The dialog runs dialogResultCallback on the entered text before reporting to the
                // listener.
                AlertDialogHelper.showPasswordDialog( this, listener,
                        chatConfig.getLoginTitle(),
                        chatConfig.getLoginPwdBody(),chatConfig.getLoginButton(),
                        appConfig.getCancelButtonText(),dialogResultCallback);
        }
    }



    /**
     * Registers this device as the contact. The request body carries the API key, userId, the
     * app's unique id and the GCM registration id. The call is enqueued, so the progress dialog
     * stays up until one of the callbacks hides it.
     */
    private void createContact() {
        showProgressTextDialog();
        try{
            ContactService service = App.getInstance().getChatRetrofit().create(ContactService.class);
            ContactBody body = new ContactBody(App.getInstance().APIKey, userId, App.getInstance().UniqueID,
                    GCMUtil.getInstance().getRegistrationId(this));
            Call<ResponseBody> result = service.create(body);

            result.enqueue(new Callback<ResponseBody>(){
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response){

                    // The progress dialog is hidden first on every response, before branching on
                    // the status.
                    hideProgressTextDialog();

                    final int code = response.code();
                    // The activity may have been rebuilt while the request was running, so
                    // chatConfig is reloaded if needed.
                    if(chatConfig==null){chatConfig= ChatUtil.getChatConfig();}
                    if(ChatHttpStatusCode.isSuccess(code)){

                        // A successful login records the user, resets the message id to 0 and
                        // stamps the modified time with the current time.
                        ChatPrefs.getInstance().edit()
                                .logIn(userId)
                                .setMessageId(0)
                                .setModifiedDate(System.currentTimeMillis())
                                .apply();
                        DialogResultListener listener = new DialogResultListener() {
                            @Override
                            public void dialogResult(DialogResult result) {
                                if(result==DialogResult.YES){
                                    // Status 200 clears the chat cache and refetches the user's
                                    // messages before opening chats. Any other code that isSuccess
                                    // accepts opens chats directly.
                                    if( code==200){
                                        chatUtil.removeAllCache();
                                        getMyMessages();}
                                    else{
                                        startChats();
                                    }
                                }
                            }
                        };
                        GA.trackEvent(PEConfigReader.getModuleByString(featureName)
                                        .getString("TitleAnalytics"),
                                MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatSuccessLabel);
                        AlertDialogHelper .showDialog(ContactsDetailActivity.this,
                                listener, chatConfig.getLoginTitle(),
                                chatConfig.getLoginSuccessBody(), appConfig.getOkButtonText(), null);

                    } else if (code==ContactHttpStatusCode.UserHasOtherDeviceId){
                        // The contact is bound to another device; continuing moves it to this one
                        // through relocateContact.
                        GA.trackEvent(PEConfigReader.getModuleByString(featureName)
                                        .getString("TitleAnalytics"),
                                MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatHasOtherDeviceLabel);
                        DialogResultListener listener = new DialogResultListener() {

                            @Override
                            public void dialogResult(DialogResult result) {
                                if(result==DialogResult.YES){
                                    relocateContact();
                                }
                            }

                        };
                        AlertDialogHelper.showDialog
                                (ContactsDetailActivity.this, listener,
                                        chatConfig.getLoginTitle(), chatConfig.getLoginDoubleBody(),
                                        chatConfig.getContinueButton(),
                                        appConfig.getCancelButtonText());

                    }else{
                        // Codes that isError reports also clear the stored login and the chat
                        // cache. Every code that reaches this branch shows the error dialog.
                        if (ChatHttpStatusCode.isError(code)){ handleFailedLogIn();}
                        showErrorDialog();
                    }
                }
                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    // Transport failures such as no connection end here rather than in onResponse.
                    hideProgressTextDialog();
                    showErrorDialog();
                }
            });
        } catch (Exception e) {
            // Covers exceptions thrown while building or enqueuing the request, for example from
            // the GCM or Retrofit setup.
            Logger.LogError(e.getMessage());
            hideProgressTextDialog();
            showErrorDialog();
        }
    }

    /**
     * Sends the same body as createContact to the relocate endpoint. On success it refreshes the
     * menu, stores the login with the current time and this device's registration id as token, and
     * then loads messages. Unlike createContact it does not reset the message id. The progress
     * dialog is not hidden on success, because getMyMessages takes it over.
     */
    final void relocateContact(){
        showProgressTextDialog();
        try{
            ContactService service = App.getInstance()
                    .getChatRetrofit().create(ContactService.class);
            ContactBody body = new ContactBody(App.getInstance().APIKey,
                    userId, App.getInstance().UniqueID,
                    GCMUtil.getInstance().getRegistrationId(this));
            Call<ResponseBody> result = service.relocate(body);

            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call,
                                       Response<ResponseBody> response) {
                    final int code = response.code();
                    if (ChatHttpStatusCode.isSuccess(code)) {
                        // Rebuilds the menu so it reflects the new login.
                        ContactsDetailActivity.this.invalidateOptionsMenu();
                        ChatPrefs.getInstance().edit()
                                .logIn(userId)
                                .setModifiedDate(System.currentTimeMillis())
                                .setToken(GCMUtil.getInstance()
                                        .getRegistrationId(App.getInstance()))
                                .apply();

                        getMyMessages();
                    } else {
                        hideProgressTextDialog();
                        showErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressTextDialog();
                    showErrorDialog();
                }
            });
        } catch (Exception e) {
            hideProgressTextDialog();
            showErrorDialog();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Fetches the logged-in user's messages, so the ChatPrefs login must already be stored. Once
     * any response arrives the chats screen opens, with the messages cached only if the status was
     * a success. A transport failure only logs and leaves the user on this screen.
     */
    final void getMyMessages(){
        showProgressTextDialog();
        try {
            MessageService service = App.getInstance()
                    .getChatRetrofit().create(MessageService.class);
            Call<MyMessagesData> result = service.myMessages(App.getInstance()
                    .APIKey, ChatPrefs.getInstance().getUser());

            result.enqueue(new Callback<MyMessagesData>() {
                @Override
                public void onResponse(Call<MyMessagesData> call, Response<MyMessagesData> response) {
                    hideProgressTextDialog();

                    List<Message> values;
                    final int statusCode = response.code();
                    if (ChatHttpStatusCode.isSuccess(statusCode)) {
                        // Messages are mapped to ChatMessage form before they are stored in the
                        // chat cache.
                        values = response.body().getMessages();
                        chatUtil.addToCache(ChatMessage.mapMy(values));
                    }
                    startChats();
                }

                @Override
                public void onFailure(Call<MyMessagesData> call, Throwable t) {
                    hideProgressTextDialog();
                    Logger.LogDebug("onFailure:" + t.getMessage());
                }

            });
        } catch (Exception e) {
            hideProgressTextDialog();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Resets the stored chat session to logged out, with message id 0 and modified date 0, and
     * drops every cached message.
     */
    final void handleFailedLogIn(){
        ChatPrefs.getInstance()
                .edit()
                .logOut()
                .setMessageId(0)
                .setModifiedDate(0L)
                .apply();

        chatUtil.removeAllCache();
    }

    /**
     * The dialog gets no listener, so the button the user chooses has no effect beyond closing it.
     */
    final void showErrorDialog(){
        GA.trackEvent(PEConfigReader.getModuleByString(featureName)
                        .getString("TitleAnalytics"),
                MLFGaIntStrings.ChatLogInAction, MLFGaIntStrings.ChatErrorLabel);
        AlertDialogHelper.showDialog(ContactsDetailActivity.this, null,
                chatConfig.getLoginTitle(), chatConfig.getLoginNoServerBody(),
                appConfig.getOkButtonText(),appConfig.getCancelButtonText());
    }

    /**
     * FLAG_ACTIVITY_NEW_TASK is set, and the contact's ArticleNumber is passed as an extra.
     * Nothing starts when item is null.
     */
    final void startChats(){
        Intent intent = new Intent(ContactsDetailActivity.this, ChatsActivity.class);
        if(item!=null){
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.putExtra("ARTICLENUMBER", item.getAsJsonObject()
                    .get("ArticleNumber").getAsString());
            startActivity(intent);
        }
    }

    /**
     * The menu is hidden when the logged-in user is this contact, when chat is disabled, or when
     * this feature is not among the chat contact features. For example, with chat enabled and the
     * feature listed, another user sees the menu.
     */
    private boolean hideMenu(){
        if(ChatPrefs.getInstance().getUser().equals(userId)){
            return true;
        }
        if(chatConfig==null){
            chatConfig= ChatUtil.getChatConfig();
        }
        if(chatConfig.isEnabled() && (chatConfig.getContactsFeatures()
                .contains(featureName))){
            return false;
        } else {
            return true;
        }
    }

    /**
     * Uses the dialog created in onCreate with the logging-in message.
     */
    private void showProgressTextDialog(){
        progressTextDialog.show();
    }

    /**
     * Called from every response and failure path of the contact and message requests.
     */
    final void hideProgressTextDialog(){
        progressTextDialog.hide();
    }
}
