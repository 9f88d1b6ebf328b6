package de.rennemex.mlfbase.features.events;

import android.app.Fragment;
import android.os.Bundle;

import com.google.gson.JsonArray;

import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.generic.fragments.BasicDetailFragment;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.NoDataFragment;

/**
 * Detail of one event. EventsListAdapter sends SELECTEDINDEX as a position in the list of events
 * valid today, so the cached events are filtered the same way before the index is applied. The
 * event is shown by BasicDetailFragment; an event no longer there shows the no-data view.
 */
public class EventsDetailActivity extends BaseActivity {

    protected String featureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        Fragment fragment;
        try {
            JsonArray items = JsonUtils.cleanUpExpiredItems(CacheUtil.getFeature(Feature.Events, featureName), featureName, "ValidFromField", "ValidUntilField");
            String articleNumber = JsonUtils.getArticleNumber(items, getIntent().getIntExtra("SELECTEDINDEX", 0));
            fragment = BasicDetailFragment.newInstance(featureName, Feature.Events, articleNumber);
            GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.EventsScreenDetailSuffix,
                    PEConfigReader.getModuleByString(featureName).getString("Title") + MLFGaIntStrings.EventsScreenDetailTitleSuffix + "-" + articleNumber);
        } catch (NoDataException | IndexOutOfBoundsException e) {
            fragment = new NoDataFragment();
        }
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
