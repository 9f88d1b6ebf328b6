/*
 * Shows a flyer module's pages as a swipeable slideshow with an underline indicator, and reports
 * an analytics screen view with the 1-based page number. newInstance reports the starting page and
 * stores the feature name and start index on the fragment. onCreateView builds the adapter for
 * that feature, jumps to the stored index and links the indicator to the pager. It also installs a
 * listener that reports again whenever the pager's current item differs from the last page it
 * reported.
 */
package de.rennemex.mlfbase.features.flyer.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.viewpagerindicator.UnderlinePageIndicator;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.features.flyer.adapter.FlyerDetailSlideshowAdapter;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

public class FlyerDetailSlideshowFragment extends BaseFragment {
    /**
     * Holds the fragment most recently built by newInstance; each call overwrites it.
     */
    private static FlyerDetailSlideshowFragment instance;
    private String featureName;
    /**
     * Zero-based page shown first; newInstance sets it and onCreateView passes it to
     * setCurrentItem.
     */
    private int selectedIndex = 0;

    public static Fragment newInstance(String featureName, int selectedIndex) {
        // Analytics param is the 1-based page number
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+ MLFGaIntStrings.Flyer_Detail_ScreenSuffix  , String.valueOf(selectedIndex+1));

        instance = new FlyerDetailSlideshowFragment();
        instance.featureName = featureName;
        instance.selectedIndex = selectedIndex;
        // Both values are plain fields, not arguments, so the retained instance is what carries
        // them across activity recreation.
        instance.setRetainInstance(true);
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        final View view = inflater.inflate(R.layout.fragment_flyer_detail_slideshow, container, false);

        final ViewPager viewPager = (ViewPager) view.findViewById(R.id.pager);
        FlyerDetailSlideshowAdapter adapter = new FlyerDetailSlideshowAdapter(featureName);
        viewPager.setAdapter(adapter);
        // Called after setAdapter so the index refers to the adapter's pages.
        viewPager.setCurrentItem(selectedIndex);

        final UnderlinePageIndicator mIndicator = (UnderlinePageIndicator)view.findViewById(R.id.indicator);
        mIndicator.setViewPager(viewPager);

        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            // Starts at 0 rather than at selectedIndex. If the slideshow opens at index 3, the
            // first scroll callback sees 3 != 0 and reports page "4", which newInstance already
            // reported.
            public int currentPage = 0;

            @Override
            public void onPageScrolled(int i, float v, int i2) {
                // onPageScrolled fires many times during one swipe; comparing the pager's current
                // item with the last reported page reports each change only once.
                if (viewPager.getCurrentItem() != currentPage) {
                    currentPage = viewPager.getCurrentItem();
                    GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"), PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics")+ MLFGaIntStrings.Flyer_Detail_ScreenSuffix  , String.valueOf(currentPage+1));
                }
            }

            @Override
            public void onPageSelected(int i) {
            }

            @Override
            public void onPageScrollStateChanged(int i) {
            }
        });

        return view;
    }
}
