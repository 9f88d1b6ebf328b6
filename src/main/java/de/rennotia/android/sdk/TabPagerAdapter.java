/*
 * Keeps action bar tabs and a ViewPager in step. The constructor makes this object both the
 * pager's adapter and one of its page listeners. addTab stores one TabInfo as the tab's tag and in
 * tabs. Selecting a tab moves the pager, and changing the page selects the tab. Every page event
 * is also passed to the optional extra listener.
 */
package de.rennotia.android.sdk;

import android.content.Context;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.view.ViewPager;
import android.support.v7.app.ActionBar;
import android.support.v7.app.ActionBarActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Pages of fragments in a ViewPager, kept in step with the action bar tabs.
 */
public class TabPagerAdapter extends FragmentPagerAdapter implements ActionBar.TabListener, ViewPager.OnPageChangeListener {

	/**
	 * Holds what getItem needs to build a page's fragment; the arguments may be null.
	 */
	protected static final class TabInfo {
		final Class<?> fragmentClass;
		final Bundle arguments;

		TabInfo(Class<?> fragmentClass, Bundle arguments) {
			this.fragmentClass = fragmentClass;
			this.arguments = arguments;
		}
	}

	protected final Context context;
	protected final List<TabInfo> tabs = new ArrayList<TabInfo>();
	private final ActionBar actionBar;
	private final ViewPager pager;
	/** optional listener that also gets the page changes */
	private final ViewPager.OnPageChangeListener pageListener;

	public TabPagerAdapter(ActionBarActivity activity, ActionBar actionBar, ViewPager pager, ViewPager.OnPageChangeListener pageListener) {
		super(activity.getSupportFragmentManager());
		this.context = activity;
		this.actionBar = actionBar;
		this.pager = pager;
		this.pageListener = pageListener;
		// Wired in the constructor, before any tab exists, so getCount is 0 until the first
		// addTab.
		pager.setAdapter(this);
		pager.addOnPageChangeListener(this);
	}

	public final void addTab(String title, Class<?> fragmentClass, Bundle arguments) {
		TabInfo info = new TabInfo(fragmentClass, arguments);
		actionBar.addTab(actionBar.newTab().setText(title).setTag(info).setTabListener(this));
		// The list entry is added after the action bar tab, and notifyDataSetChanged then lets the
		// pager see the new count.
		tabs.add(info);
		notifyDataSetChanged();
	}

	@Override
	public Fragment getItem(int position) {
		TabInfo info = tabs.get(position);
		// FragmentPagerAdapter calls this only when it has no fragment for the position yet. Each
		// call creates a new instance by class name with the stored arguments.
		return Fragment.instantiate(context, info.fragmentClass.getName(), info.arguments);
	}

	@Override
	public final int getCount() {
		return tabs.size();
	}

	@Override
	public final void onTabSelected(ActionBar.Tab tab, FragmentTransaction ft) {
		// Tab position equals page index because addTab appends tabs and pages together in the
		// same order.
		pager.setCurrentItem(tab.getPosition());
	}

	@Override
	public final void onTabUnselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public final void onTabReselected(ActionBar.Tab tab, FragmentTransaction ft) {
	}

	@Override
	public final void onPageSelected(int position) {
		// the action bar only takes a selection while it shows tabs
		if (actionBar.getNavigationMode() == ActionBar.NAVIGATION_MODE_TABS) {
			// Example: swiping to page 2 selects the third tab, which calls onTabSelected, which
			// sets page 2 again on the pager.
			actionBar.setSelectedNavigationItem(position);
		}
		if (pageListener != null) {
			pageListener.onPageSelected(position);
		}
	}

	@Override
	public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (pageListener != null) {
			pageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public final void onPageScrollStateChanged(int state) {
		if (pageListener != null) {
			pageListener.onPageScrollStateChanged(state);
		}
	}
}
