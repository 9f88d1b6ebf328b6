package de.rennemex.mlfbase.features.settings;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControl;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * Asks for the PIN before the settings open: the access control password of the calling feature
 * (its own AccessControlPwd, else the App one). The right PIN opens SettingsActivity, in advanced
 * mode unless "openRegularSettings" asks for the regular settings.
 */
public class PinActivity extends BaseActivity {

    private String featureName;
    private AccessControl accessControl;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pin);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        accessControl = new AccessControl(featureName);

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));
        ((EditText) findViewById(R.id.pin_input)).setHint(accessControl.getHint());
        findViewById(R.id.pin_ok).setOnClickListener(v -> checkPin());

        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.PasscodeSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title"));
    }

    private void checkPin() {
        EditText input = (EditText) findViewById(R.id.pin_input);
        String pin = accessControl.getPassword();

        if (input.getText().toString().equals(pin == null ? "" : pin)) {
            Intent intent = new Intent(this, SettingsActivity.class);
            intent.putExtra("CALLER_FEATURENAME", featureName);
            intent.putExtra("advancedsettings", !getIntent().getBooleanExtra("openRegularSettings", false));
            startActivity(intent);
            finish();
        } else {
            GA.trackEvent(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    MLFGaIntStrings.PasscodeEntryAction, MLFGaIntStrings.PasscodeEntryInvalidValue);
            input.setText("");
            TextView failed = (TextView) findViewById(R.id.pin_failed);
            failed.setText(accessControl.getFailed());
            failed.setVisibility(View.VISIBLE);
        }
    }
}
