package de.rennemex.mlfbase.features.honestly;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.widget.Toast;

import de.rennotia.android.sdk.HonestlyFormActivity;
import de.rennotia.android.sdk.HonestlyRatingsOverviewActivity;
import de.rennotia.android.sdk.HonestlySDK;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.GCMUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;

/**
 * Acts as a launcher. It opens either the Honestly ratings overview or the feedback form, then
 * finishes itself.
 */
public class HonestlyActivity extends BaseActivity {
	private static final int HONESTLY_FORM_REQUEST = 0;

    /**
     * Updated only when the status query reports a positive count, so it stays 0 otherwise.
     */
    private int mNumUnread = 0;
    private String featureName;

    // true, if the Honestly ratings overview has already been started from here;
    // the activity then finishes itself when it becomes visible again.
    private static boolean secondFormOpened = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_honestly);

        // get status of whether any of the honestly feedbacks are pending; the query needs the
        // activity's context, which it has from onCreate on.
        HonestlySDK.GetStatusTask task = new HonestlySDK.GetStatusTask(this, new HonestlySDK.StatusUpdateListener() {
            @Override
            public void statusAvailable(int numUnread) {
                if ( numUnread > 0 ) mNumUnread = numUnread;
            }
        });
        task.execute();

        // extract current feature name from intent extras
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        // send the push registration id to Honestly when kiosk usage is not configured
        if(!PEConfigReader.getInstance(false).UseKiosk)
        {
            // Sends the GCM registration id as the notification token.
            HonestlySDK.sendNotificationTokenAsync(this.getApplicationContext(), GCMUtil.getInstance().getRegistrationId(this));
        }

        // get the current view name from the config
        // and report tracker view for feature name
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") ,PEConfigReader.getModuleByString(featureName).getString("Title"));

        // check whether the honestly feedback form has been completed before.
        boolean hasFeedbackOpenedBefore = getSharedPreferences("HONESTLY", MODE_PRIVATE).getBoolean("opened", false);


        // show the ratings overview only when kiosk mode is not active,
        // otherwise show the feedback form
		if(hasFeedbackOpenedBefore && !App.getInstance().kioskModeActive && android.os.Build.VERSION.SDK_INT > android.os.Build.VERSION_CODES.HONEYCOMB){
            // The overview is chosen only after an earlier form returned RESULT_OK, when kiosk
            // mode is off, and on API levels above Honeycomb. onStart follows onCreate, so setting
            // the flag here makes this activity finish right after starting the overview.
            secondFormOpened = true;
			Intent formIn = new Intent(this,HonestlyRatingsOverviewActivity.class);
            formIn.putExtra("Title",PEConfigReader.getModuleByString(featureName).getString("TitleRatings"));
            formIn.putExtra("StoreId", PEConfigReader.getModuleByString(featureName).getString("HonestlyStoreId"));
			startActivity(formIn);
        }else {
			Intent formIn = new Intent(this, HonestlyFormActivity.class);

            String settingsStoreId = App.preferences.getString(App.HonestlyKey,null);

            // in kiosk mode with a store id from the settings, take that store id;
            // otherwise take the store id from the config file.
            if(PEConfigReader.getModule(Feature.Settings).getBool("HonestlyVisible")
                    && App.getInstance().kioskModeActive
                    && settingsStoreId != null && !settingsStoreId.trim().equals("")){
                formIn.putExtra("StoreId", settingsStoreId);
            }
            else {
                formIn.putExtra("StoreId", PEConfigReader.getModuleByString(featureName).getString("HonestlyStoreId"));
            }
			// Started for a result so a successful submission can be recorded in the "opened"
			// preference.
			startActivityForResult(formIn,HONESTLY_FORM_REQUEST);
		}

        // set action bar item name based on the store id.
        setTitle(PEConfigReader.getModuleByString(featureName).getString("HonestlyStoreId"));
	}

	@Override
	protected void onRestart() {
		super.onRestart();
        // get the current view name from the config
        // and report tracker view for feature name
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") ,PEConfigReader.getModuleByString(featureName).getString("Title"));
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The flag is static. Clearing it here stops a later instance from finishing itself
        // immediately in onStart.
        secondFormOpened = false;
    }

    /**
     * Finishes this activity when the ratings overview has already been started from it.
     */
    @Override
    protected void onStart() {
        super.onStart();
        // This also runs right after onCreate, not only when returning from the overview.
        if(secondFormOpened){
            finish();
        }
    }

    @Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch(requestCode){
		case HONESTLY_FORM_REQUEST:
            switch(resultCode){
            case RESULT_OK:
                // "opened" is written only on RESULT_OK and is never reset here, so every later
                // launch goes to the overview while kiosk mode is off.
                SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences("HONESTLY", MODE_PRIVATE);
                boolean opened = sharedPrefs.getBoolean("opened", false);
                if(!opened){
                    SharedPreferences.Editor edit = sharedPrefs.edit();
                    edit.putBoolean("opened", true);
                    edit.commit();
                }
                break;
            default:
                if(data != null && data.getSerializableExtra("FormError") != null) switch((HonestlyFormActivity.HonestlyFormError)data.getSerializableExtra("FormError")){
                    default:
                        break;
                }
                break;
            }
            // A feedback response is shown as a toast whatever the result code.
            if(data != null && data.getStringExtra("FeedbackResponse")!=null){
                Toast toast = Toast.makeText(this, data.getStringExtra("FeedbackResponse"), Toast.LENGTH_LONG);
                toast.show();
            }
            break;
        }
		// The activity finishes after every result, so it never stays on screen once the form
		// returns.
		finish();
	}
}
