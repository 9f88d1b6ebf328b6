/*
 * Shows the navigation table for the feature named by the CALLER_FEATURENAME extra. The screen
 * takes its title from that feature's config module and sends an analytics view each time it
 * becomes visible. The restarting flag links onRestart and onStart so each return is tracked once.
 */
package de.rennemex.mlfbase.features.submenu;

import android.os.Bundle;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.generic.fragments.NavigationTableFragment;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;

public class SubMenuActivity extends BaseActivity {

    private String featureName;

    /**
     * True only between onRestart and the onStart that follows it.
     */
    private boolean restarting;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_submenu_root);

        featureName = getIntent().getStringExtra(
                "CALLER_FEATURENAME");
        // featureName selects the config module, and the same lookup supplies the title here and
        // the analytics names below.
        setTitle(PEConfigReader.getModuleByString(featureName)
                .getString("Title"));

        // Runs only on the first onCreate; a recreated activity keeps the restored fragment.
        if (savedInstanceState == null) {
            getFragmentManager()
                    .beginTransaction()
                    .replace(R.id.submenu_frame_placeholder,
                            NavigationTableFragment.getInstance(featureName)).commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Android calls onStart right after onRestart; onStart then skips tracking so the view
        // is tracked once per return.
        restarting = true;
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("Title"));
    }

    @Override
    protected void onStart() {
        super.onStart();
        if (restarting) {
            restarting = false;
            return;
        }
        // On the first start after onCreate the view is tracked here, with TitleAnalytics passed
        // as the first two arguments and Title as the third.
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("Title"));
    }

}
