/*
 * Lets the user write a question about one cached item of a feature and send it anonymously.
 * onCreate reads the feature name and article GUID from the intent. If the feature's list is
 * cached, load() binds the views right away; if not, callServiceShowProgress asks PEDataService
 * for the data, and dataLoaded calls load() when a matching ModuleDataLoadEvent arrives.
 * sendMessage posts the trimmed text through Retrofit behind a progress dialog, then shows a
 * success dialog or a retry dialog whose Yes calls sendMessage again. A global layout listener
 * estimates keyboard visibility and clears the input's focus when the keyboard closes.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.CreateAnonymousMessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.service.PEDataService;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.MD5Util;
import de.rennemex.mlfbase.utility.NetworkStateUtil;
import de.rennemex.mlfbase.utility.OnKeyboardVisibilityListener;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.ProgressBarHandler;
import de.rennemex.mlfbase.utility.ProgressBarWithTextHandler;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.chat.ChatHttpStatusCode;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataFragment;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskTheExpertDetailActivity extends BaseActivity implements OnKeyboardVisibilityListener {

    //region Fields

    protected TextView questionTitle;
    protected EditText questionText;
    protected Button send;
    protected TextView explanation;

    /**
     * Holds the item chosen in load(); sendMessage reads its ArticleNumber and trackViewGA its
     * title, so both depend on load() having run.
     */
    protected JsonObject item;

    protected String articleGuid;
    protected String featureName;
    protected Feature featureType = Feature.AskTheExpert;

    private ProgressBarWithTextHandler progressTextDialog;



    /**
     * Static and fixed, so every message sent from this screen is hashed with the same sender
     * value; it is used only in the message hash.
     */
    private static String senderId = "Anonymous";

    /**
     * The config is looked up again on every call from the feature name in the intent.
     */
    private ConfigModule getModule() {
        return PEConfigReader.getModuleByString(featureName);
    }

    //endregion

    //region LifeCycle

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        articleGuid = getIntent().getStringExtra("ARTICLEGUID");
        setContentView(R.layout.activity_ask_the_expert_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);
        // Built once with the configured text and reused for every send and retry.
        progressTextDialog = new ProgressBarWithTextHandler(this, getModule().getString("SendingMessage"));
        setKeyboardVisibilityListener(this);

        questionTitle = (TextView) findViewById(R.id.ase_question_title);
        questionText = (EditText) findViewById(R.id.ase_question_text);
        send = (Button) findViewById(R.id.ase_send);
        explanation = (TextView) findViewById(R.id.ase_explanation);

        // Without cached data the views stay unbound. When online, load() runs later from
        // dataLoaded, once data for this feature arrives. When offline, the wrapper shows
        // NoDataFragment instead.
        if (CacheUtil.getFeatureOrNull(featureType, featureName) == null) {
            if (NetworkStateUtil.isOnline(this)) callServiceShowProgress();
            else getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
        } else {
            load();
        }
    }

    private void load() {

        JsonArray items = CacheUtil.getFeatureOrNull(featureType, featureName);
        // The item is picked out of the cached feature array by the GUID from the intent.
        item = JsonUtils.findItemByArticleGuid(items, articleGuid);

        // The field names to read come from config; a missing field shows as an empty string.
        setTitle(JsonUtils.getString(item, getModule().getString("DetailsTitleField"), ""));

        questionTitle.setText(JsonUtils.getString(item, getModule().getString("DetailsTextField"), ""));

        questionText.setHint(getModule().getString("DetailsQuestionPlaceholderText"));
        questionText.addTextChangedListener(new TextWatcher() {

            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            public void afterTextChanged(Editable s) {
                // Trimmed before the check: "   " keeps the button disabled, " a " enables it.
                send.setEnabled(!TextUtils.isEmpty(s.toString().trim()));
            }
        });

        if (getModule().getBool("ReturnKeySends")) {
            // A plain text input type makes the keyboard show the Send action set on the next
            // line.
            questionText.setRawInputType(InputType.TYPE_CLASS_TEXT);
            questionText.setImeOptions(EditorInfo.IME_ACTION_SEND);
            questionText.setOnEditorActionListener((v, actionId, event) -> {

                // Checking isEnabled means the Send key cannot submit blank text, the same rule
                // the button follows.
                if (actionId == EditorInfo.IME_ACTION_SEND && send.isEnabled()) {
                    send.performClick();
                }
                // Returning false leaves the editor action unconsumed, so the keyboard's default
                // handling still runs.
                return false;
            });
        }

        send.setText(PEConfigReader.getAppModule().getString("SendButtonText"));
        // Starts disabled because the watcher only reacts to later edits and the field starts
        // empty.
        send.setEnabled(false);
        send.setOnClickListener(v -> sendMessage());

        explanation.setText(getModule().getString("DetailsExplanationText"));
    }

    private void sendMessage() {
        showProgressTextDialog();

        // Trimmed the same way as the watcher's check, so leading and trailing spaces are never
        // sent.
        String message = questionText.getText().toString().trim();
        String receiverId = item.getAsJsonObject().get("ArticleNumber").getAsString();
        try {
            MessageService service = App.getInstance().getSurveytRetrofit().create(MessageService.class);
            // The hash covers sender, receiver and message, so different text or a different item
            // gives a different hash.
            CreateAnonymousMessageBody messageBody = new CreateAnonymousMessageBody(App.getInstance().APIKey, featureType.toString(), featureName, receiverId, message, MD5Util.createMessageHash(senderId, receiverId, message));
            Call<CreateMessageData> result = service.createAnonymous(messageBody);
            // Runs asynchronously; both outcomes hide the progress dialog before showing a dialog.
            result.enqueue(new Callback<CreateMessageData>() {
                @Override
                public void onResponse(Call<CreateMessageData> call, Response<CreateMessageData> response) {
                    hideProgressTextDialog();
                    int code = response.code();

                    if (ChatHttpStatusCode.isSuccess(code)) {
                        // The text is cleared only on success, which also disables the button
                        // through the watcher; after a failure the text stays so a retry resends
                        // it.
                        questionText.setText("");
                        showSuccessDialog();
                    } else {
                        // A non-success status code gets the same retry dialog as a network
                        // failure.
                        showErrorDialog();
                    }
                }

                @Override
                public void onFailure(Call<CreateMessageData> call, Throwable t) {
                    hideProgressTextDialog();
                    showErrorDialog();
                }
            });

        } catch (Exception e) {
            // An exception while building the request is only logged; the progress dialog is
            // hidden and no dialog is shown.
            Logger.LogDebug(e.getMessage());
            hideProgressTextDialog();
        }
    }

    private void showSuccessDialog() {
        AlertDialogHelper.showDialog(this, null, getModule().getString("SendSuccessBody"), PEConfigReader.getAppModule().getString("OkButtonText"), null);
    }

    private void showErrorDialog() {
        DialogResultListener listener = result -> {
            // Yes records the retry and sends again, reading the input field anew; No is recorded
            // only; any other result does nothing.
            if (result == DialogResult.YES) {
                GA.trackEvent(getModule().getString("TitleAnalytics"), MLFGaIntStrings.AskTheExpertSendMessageAction, MLFGaIntStrings.AgainLabel);
                sendMessage();
            } else if (result == DialogResult.NO) {
                GA.trackEvent(getModule().getString("TitleAnalytics"), MLFGaIntStrings.AskTheExpertSendMessageAction, MLFGaIntStrings.AskTheExpertNotPossibleLabel);
            }
        };

        AlertDialogHelper.showDialog(this, listener, getModule().getString("SendTitle"), getModule().getString("SendErrorBody"), PEConfigReader.getAppModule().getString("RetryButtonText"), PEConfigReader.getAppModule().getString("CancelButtonText"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every start; before load() has set item, nothing is tracked.
        trackViewGA();
    }

    //endregion

    //region TextProgress (Send)

    private void showProgressTextDialog() {
        progressTextDialog.show();
    }

    private void hideProgressTextDialog() {
        progressTextDialog.hide();
    }
    //endregion

    //region GoogleAnalytics

    private void trackViewGA() {
        if (item != null) {
            GA.trackView(getModule().getString("TitleAnalytics"), getModule().getString("TitleAnalytics") + MLFGaIntStrings.DetailsSuffix, JsonUtils.getString(item, getModule().getString("DetailsTitleField"), ""));
        }
    }

    //endregion

    //region KeyboardVisibility

    private void setKeyboardVisibilityListener(final OnKeyboardVisibilityListener onKeyboardVisibilityListener) {
        final View parentView = ((ViewGroup) findViewById(android.R.id.content)).getChildAt(0);
        parentView.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {

            private final int defaultKeyboardHeightDP = 100;
            // The threshold is 100 dp, raised to 148 dp from Lollipop on; at a density of 2.0, 148
            // dp becomes 296 px.
            private final int EstimatedKeyboardDP = defaultKeyboardHeightDP + (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP ? 48 : 0);
            private final Rect rect = new Rect();
            private boolean isAlreadyOpen;

            @Override
            public void onGlobalLayout() {
                int estimatedKeyboardHeight = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, EstimatedKeyboardDP, parentView.getResources().getDisplayMetrics());
                parentView.getWindowVisibleDisplayFrame(rect);
                // The keyboard height is estimated as the root height minus the visible frame: a
                // 1920 px root with a 1000 px visible frame gives 920, which is at least 296, so
                // it counts as shown.
                int heightDiff = parentView.getRootView().getHeight() - (rect.bottom - rect.top);
                boolean isShown = heightDiff >= estimatedKeyboardHeight;

                // Only changes are reported; isAlreadyOpen starts false, so a first layout without
                // a keyboard reports nothing.
                if (isShown == isAlreadyOpen) {
                    return;
                }

                isAlreadyOpen = isShown;
                onKeyboardVisibilityListener.onVisibilityChanged(isShown);
            }
        });
    }

    @Override
    public void onVisibilityChanged(boolean visible) {
        if (!visible) {
            // Dropping focus when the keyboard closes leaves no cursor active in the question
            // field.
            questionText.clearFocus();
        }
    }


    //endregion

    //region Service

    private ProgressBarHandler progressDialog;
    private boolean listen = false;

    public void callServiceShowProgress() {
        // listen gates dataLoaded, so events that arrive while no request is pending are ignored.
        listen = true;
        dataServiceIntent = new Intent(this, PEDataService.class);
        dataServiceIntent.setAction("de.rennemex.actions.ACTION_GET_MODULE_DATA");
        dataServiceIntent.putExtra("MODULENAME", featureName);
        dataServiceIntent.putExtra("MODULETYPE", featureType.name());
        progressDialog = new ProgressBarHandler(this);
        progressDialog.show();
        stopService(dataServiceIntent);
        startService(dataServiceIntent);
    }

    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        // The body runs on the UI thread because it touches views and fragments, and the event may
        // be delivered on another thread.
        runOnUiThread(new Runnable() {
            public void run() {
                if (listen) {
                    if (event.model == null) {
                        // A null model stops listening and replaces the content with
                        // NoDataFragment.
                        listen = false;
                        progressDialog.hide();
                        getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                    } else if (event.model.getFeatureType().equals(featureType.name()) && event.model.getFeatureName().equals(featureName))
                        try {
                            // Exceptions from load() are logged and NoDataFragment is shown. The
                            // progress dialog is hidden and listening stops either way.
                            AskTheExpertDetailActivity.this.load();
                        } catch (Exception e) {
                            Logger.LogDebug(e.getMessage());
                            getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
                        } finally {
                            progressDialog.hide();
                            listen = false;
                        }
                }
            }
        });
    }

    private Intent dataServiceIntent;

    //endregion
}
