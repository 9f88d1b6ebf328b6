/*
 * Resolves the meal named by ARTICLEGUID in the cached MealOfTheDay data, hands its ArticleNumber
 * to BasicDetailFragment and records the view. When the lookup throws NoDataException, it shows
 * NoDataFragment instead.
 */
package de.rennemex.mlfbase.features.meal_of_the_day;

import android.app.Fragment;
import android.os.Bundle;

import com.google.gson.JsonObject;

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
 * Detail of one meal, found by the ARTICLEGUID extra that MealOfTheDayListAdapter sends and shown
 * by BasicDetailFragment. A meal no longer in the cache shows the no-data view.
 */
public class MealOfTheDayDetailActivity extends BaseActivity {

    protected String featureName;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        getActionBar().setDisplayHomeAsUpEnabled(true);

        // Used both as the configuration key and as the cache key for the lookup below.
        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        Fragment fragment;
        try {
            // A NoDataException from either the cache read or the GUID search skips the rest of
            // the block, so no view is recorded for a missing meal.
            JsonObject item = JsonUtils.findItemByArticleGuid(CacheUtil.getFeature(Feature.MealOfTheDay, featureName), getIntent().getStringExtra("ARTICLEGUID"));
            String articleNumber = JsonUtils.getString(item, "ArticleNumber");
            // The fragment is given the ArticleNumber, not the GUID, so it identifies the meal by
            // that field.
            fragment = BasicDetailFragment.newInstance(featureName, Feature.MealOfTheDay, articleNumber);
            GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                    PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.MOTDScreenDetailSuffix,
                    PEConfigReader.getModuleByString(featureName).getString("Title") + MLFGaIntStrings.MOTDScreenDetailTitleSuffix + "-" + articleNumber);
        } catch (NoDataException e) {
            fragment = new NoDataFragment();
        }
        // No layout is set, so whichever fragment was chosen fills android.R.id.content.
        getFragmentManager().beginTransaction().replace(android.R.id.content, fragment).commit();
    }
}
