/*
 * Shows the message thread of one item from the ask-the-expert dashboard and keeps it current.
 * onCreate finds the cached item by the ARTICLEGUID extra and uses its ArticleNumber as observer
 * id; createObserver then registers an observer with the chat backend, and only on a success code
 * does getOtherMessages fetch the history, merge in messages pushed meanwhile, sort them ascending
 * by id and rebuild the list. onNewMessage applies later pushed inserts, tags and deletes to the
 * adapter. onStop deletes the observer and onRestart creates it again, so a new history load
 * follows each return.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.MotionEvent;
import android.widget.ListView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.ask_the_expert.adapter.AskTheExpertDashboardDetailAdapter;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.Message;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Observer.CreateObserverBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Observer.ObserverService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.ask_the_expert.AskTheExpertUtils;
import de.rennemex.mlfbase.utility.ask_the_expert.comparator.AscendingByIdComparator;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Action;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.utility.listeners.OnSwipeTouchListener;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * AskTheExpert Dashboard Detail Activity.
 */
public class AskTheExpertDashboardDetailActivity extends BaseActivity {

    /**
     * Static and shared by all instances; orders the merged history before it is shown.
     */
    private static final AscendingByIdComparator ascComparator = new AscendingByIdComparator();
    /**
     * Replaced by each populateListView call and null until the first one, which only runs after
     * observer creation succeeds.
     */
    private AskTheExpertDashboardDetailAdapter adapter;
    /**
     * Sent when creating the observer, fetching history and deleting the observer, and compared
     * with the observer id of each pushed message.
     */
    private String observerId;

    private OnSwipeTouchListener onSwipeTouchListener;
    private ListView messagesContainer;
    private ProgressBarHandler progressDialog;
    private JsonObject item;

    /**
     * Replaced in onCreate by the CALLER_FEATURENAME extra; getModule and the cache lookup both
     * key on it.
     */
    private String featureName = "";

    private Feature featureType;

    public AskTheExpertDashboardDetailActivity() {
        featureType = Feature.AskTheExpertDashboard;
    }

    /**
     * Looks the module up again on every call; nothing is cached here.
     */
    private ConfigModule getModule(){
         return PEConfigReader.getModuleByString(featureName);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setContentView(R.layout.activity_ask_the_expert_dashboard_detail);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        // The ARTICLEGUID extra picks this item out of the cached feature data; its ArticleNumber
        // becomes the observer id.
        JsonArray items = CacheUtil.getFeatureOrNull(featureType,featureName);
        item = JsonUtils.findItemByArticleGuid(items, getIntent().getStringExtra("ARTICLEGUID"));

        observerId = item.get("ArticleNumber").getAsString();
        // Must exist before createObserver, which shows it straight away.
        progressDialog = new ProgressBarHandler(this);
        // The module config names which item field supplies the title; the title falls back to an
        // empty string.
        setTitle(JsonUtils.getString(item, getModule().getString("DetailsTitleField"), ""));
        // initControls has to run before createObserver, because the history load fills
        // messagesContainer.
        initControls();
        createObserver();
        // Runs after setTitle, since the tracked view name includes the current title.
        trackViewGA();

        // Forwards gestures to the adapter; dispatchTouchEvent feeds it every touch.
        onSwipeTouchListener = new OnSwipeTouchListener(this){
            @Override
            public void onSwipeRight() {
                adapter.onSwipeRight();
            }

            @Override
            public void onSwipeLeft() {
                adapter.onSwipeLeft();
            }

            @Override
            public void onSwipeLongPress() {
                adapter.onSwipeLongPress();
            }
        };
    }

    /**
     * Method to set up the UI elements.
     */
    private void initControls() {
        messagesContainer = findViewById(R.id.messagesContainer);
        messagesContainer.setBackground(new ColorDrawable(Color.WHITE));

       // The outer container takes the app-wide toolbar color from the App module config.
       findViewById(R.id.container).setBackground(new ColorDrawable(PEConfigReader.getModule(Feature.App).getColorAsInt("ToolBarBackColor")));
    }

    /**
     * Method to scroll down messagesContainer.
     */
    private void scroll() {
        // Selects the last row so the newest message is in view.
        messagesContainer.setSelection(messagesContainer.getCount() - 1);
    }

    /**
     * Method to get an Observer on the calling API->to get the messages.
     */
    private void createObserver() {
        // Hidden again in onResponse, in onFailure, or in the catch block if building the call
        // throws.
        showProgressTextDialog();
        try {
            ObserverService observerService = App.getInstance().getSurveytRetrofit().create(ObserverService.class);
            CreateObserverBody observer = new CreateObserverBody(
                    App.getInstance().APIKey,
                    observerId,
                    App.getInstance().UniqueID,
                    featureName,
                    GCMUtil.getInstance().getRegistrationId(this)
            );

            Call<ResponseBody> result = observerService.create(observer);
            result.enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    hideProgressTextDialog();
                    int code = response.code();
                    // On any other code the dialog just closes and no history is requested.
                    if (ChatHttpStatusCode.isSuccess(code)) {
                        getOtherMessages();
                }
            }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    hideProgressTextDialog();
                }
            });
        } catch (Exception e) {
            hideProgressTextDialog();
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Method to get the messages from the API via the otherMessages call.
     */
    public void getOtherMessages() {
        // Starts with an empty adapter before the request, so messages pushed during the fetch
        // collect in it and can be merged below.
        populateListView(new ArrayList<>());
        try {
            MessageService service = App.getInstance().getSurveytRetrofit().create(MessageService.class);
            Call<OtherMessagesData> result = service.otherMessages(App.getInstance().APIKey, observerId, 0);
            result.enqueue(new Callback<OtherMessagesData>() {
                @Override
                public void onResponse(Call<OtherMessagesData> call, Response<OtherMessagesData> response) {
                    int code = response.code();
                    if (ChatHttpStatusCode.isSuccess(code)) {
                        List<Message> values = response.body().getMessages();
                        // Copied into an ArrayList so pushed messages can be appended.
                        java.util.List<ChatMessage> chatHistory = new ArrayList<>(ChatMessage.mapOthers(values));
                        // Keeps pushes that arrived during the fetch and are not in the history.
                        for (int i = 0; i < adapter.getCount(); i++) {
                            // For example, with history ids 1, 2, 3 and adapter ids 3, 4, id 4 is
                            // appended and id 3 is not repeated.
                            ChatMessage pushed = (ChatMessage) adapter.getItem(i);
                            boolean known = false;
                            for (ChatMessage m : chatHistory) {
                                // Compares ids with ==; any match in the history marks the pushed
                                // message as known.
                                known |= m.getID() == pushed.getID();
                            }
                            if (!known) {
                                chatHistory.add(pushed);
                            }
                        }
                        // Sorting after the merge moves appended pushes into id order: the example
                        // above ends as 1, 2, 3, 4.
                        Collections.sort(chatHistory, ascComparator);
                        // Builds a second adapter, replacing the one that gathered the pushes.
                        populateListView(chatHistory);
                    }
                }

                @Override
                public void onFailure(Call<OtherMessagesData> call, Throwable t) {
                    Logger.LogDebug("onFailure:" + t.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Method to populate the GUI with the messages from the API.
     * @param chatHistory = List of Messages.
     */
    private void populateListView(java.util.List<ChatMessage> chatHistory) {
        // Each call discards the previous adapter and everything in it.
        adapter = new AskTheExpertDashboardDetailAdapter(this, featureName, new ArrayList<>());
        messagesContainer.setAdapter(adapter);
        try {
            for (int i = 0; i < chatHistory.size(); i++) {
                // Goes through addMessage, so every message triggers a notify and a scroll.
                addMessage(chatHistory.get(i));
            }
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }

    /**
     * Method to show an ProgressDialog.
     */
    private void showProgressTextDialog() {
        progressDialog.show();
    }

    /**
     * Method to hide an ProgressDialog.
     */
    private void hideProgressTextDialog() {
        progressDialog.hide();
    }

    private void trackViewGA(){
        // Uses TitleAnalytics as the category and TitleAnalytics plus DetailsSuffix as the view
        // name, with the title as label.
        GA.trackView(getModule().getString("TitleAnalytics"),getModule().getString("TitleAnalytics")+ MLFGaIntStrings.DetailsSuffix,getTitle().toString());
    }

    @Override//Called, when activity is relaunched
    protected void onResume() {
        super.onResume();
        // Registers this activity as the current screen activity while it is in the foreground.
        App.getInstance().setScreenActivity(this);
    }

    @Override//Called when leaving activity (like finish())
    protected void onPause() {
        super.onPause();
        // Clears the screen activity registration as soon as the activity leaves the foreground.
        App.getInstance().setScreenActivity(null);
    }
    @Override
    protected void onRestart() {
        super.onRestart();
        // onStop deleted the observer, so it is created again on the way back
        createObserver();
    }

    @Override
    protected void onStop() {
        super.onStop();
        //deleting observer, when leaving this dashboard
        AskTheExpertUtils.deleteObserver(observerId, App.getInstance().UniqueID);
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        // The gesture detector sees every touch first, and its result is ignored, so normal
        // dispatch to the views still happens.
        onSwipeTouchListener.getGestureDetector().onTouchEvent(ev);
        return super.dispatchTouchEvent(ev);
    }

    /**
     * Method to inform the ui from a new push message.
     * @param message = Message as ChatMessage.
     * @param action = Action from the message
     */
    public void onNewMessage(ChatMessage message, Action action) {
        // Deletes are applied by message id whatever the observer id; inserts and tags only when
        // the message's observer id equals this thread's.
        if(!isFinishing() && adapter != null) {//To prevent a NullPointer when the adapter is not loaded yet
            if (action == Action.Delete) {
                deleteMessage(message.getID());
            } else if (message.getObserverId().equals(observerId)) {
                if (action == Action.Insert) {
                    addMessage(message);
                } else if (action == Action.Tag) {
                        tagMessage(message);
                }
            }
        }
    }

    /**
     * Method to add the message in the chat
     * @param message = Message to add to gui.
     */
    public void addMessage(ChatMessage message) {
        // Adds to the end without sorting, then refreshes and scrolls to the bottom.
        adapter.add(message);
        adapter.notifyDataSetChanged();
        scroll();
    }

    /**
     * Method to change the tag of a message
     * @param message = Message to tag.
     */
    public void tagMessage(ChatMessage message) {
        // The adapter reports whether it changed a message with that id; the view refreshes only
        // then.
        if(adapter.tag(message.getID(), message.getTag())) {
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * Method to delete a message from the gui.
     * @param messageId = messageId as number.
     */
    public void deleteMessage(int messageId) {
        // The view refreshes only if the adapter actually removed a message with that id.
        if(adapter.remove(messageId)){
            adapter.notifyDataSetChanged();
        }
    }
}
