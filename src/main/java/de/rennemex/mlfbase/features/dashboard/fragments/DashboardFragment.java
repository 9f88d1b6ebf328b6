/*
 * Hosts a ViewPager whose page count is the number of icon-bearing first-level modules divided by
 * six and rounded up. Each page is a DashboardPageFragment built from its position.
 */
package de.rennemex.mlfbase.features.dashboard.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseFragment;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The dashboard's tiles: one DashboardPageFragment per 6 first-level modules with a dashboard icon.
 */
public class DashboardFragment extends BaseFragment {

    private static final int ICONS_PER_PAGE = 6;

    public static DashboardFragment fragment;

    private ViewPager mViewPager;

    /**
     * Returns the instance kept in the static field, creating it only on the first call.
     */
    public static DashboardFragment getInstance() {
        if (fragment == null) {
            fragment = new DashboardFragment();
        }
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_dashboard, container, false);
        // Ceiling division: 13 modules give (13 + 5) / 6 = 3 pages, 6 give 1, and 0 give 0. The
        // count is fixed when the view is created.
        final int pages = (PEConfigReader.firstLevelModulesWithDashboardIcons.size() + ICONS_PER_PAGE - 1) / ICONS_PER_PAGE;

        mViewPager = (ViewPager) view.findViewById(R.id.fragment_dashboard_pager);
        // Uses the child fragment manager, since the pages are nested inside this fragment.
        mViewPager.setAdapter(new FragmentStatePagerAdapter(getChildFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                return DashboardPageFragment.newInstance(position);
            }

            @Override
            public int getCount() {
                return pages;
            }
        });
        return view;
    }
}
