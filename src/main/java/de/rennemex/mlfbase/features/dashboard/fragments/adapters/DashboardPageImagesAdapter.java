/*
 * Binds one page of dashboard tiles. iconNames holds this page's drawable names, and the module at
 * the same position is found by offsetting into PEConfigReader's module list by the page index.
 * Each bind sets the image, the title, an unread badge for the Chat feature, and a click that goes
 * through AccessControlHelper.
 */
package de.rennemex.mlfbase.features.dashboard.fragments.adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.access.AccessControlHelper;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.DrawableUtil;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.chat.ChatUtil;

import java.util.List;

/**
 * The tiles of one dashboard page: each first-level module's DashboardIcon drawable and Title; the
 * Chat tile also shows the count of unread messages. A tap opens the module through access control.
 */
public class DashboardPageImagesAdapter extends BaseAdapter {

    /**
     * Must equal DashboardFragment's page size, or getItem maps positions to another page's
     * modules.
     */
    private static final int ICONS_PER_PAGE = 6;

    private Activity activity;
    private List<String> iconNames;
    private int pageIndex;

    public DashboardPageImagesAdapter(Activity activity, List<String> iconNames, int pageIndex) {
        this.activity = activity;
        this.iconNames = iconNames;
        this.pageIndex = pageIndex;
    }

    @Override
    public int getCount() {
        return iconNames.size();
    }

    /**
     * The name of the module shown at this position.
     */
    @Override
    public Object getItem(int position) {
        // For example, page 1, position 2 reads index 1 * 6 + 2 = 8 of the global list.
        return PEConfigReader.firstLevelModulesWithDashboardIcons.get(pageIndex * ICONS_PER_PAGE + position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(activity).inflate(R.layout.fragment_dashboard_page_item, parent, false);
        }
        final String featureName = (String) getItem(position);

        ImageView image = (ImageView) convertView.findViewById(R.id.dashboard_item_image);
        // The drawable comes from iconNames while the title comes from getItem, so both lists must
        // line up position for position.
        image.setImageDrawable(DrawableUtil.getDrawable(iconNames.get(position)));
        ((TextView) convertView.findViewById(R.id.dashboard_item_text)).setText(PEConfigReader.getModuleByString(featureName).getString("Title"));

        TextView badge = (TextView) convertView.findViewById(R.id.dashboard_item_badge);
        // Counted again on every bind; other features get 0, which hides the badge, as does a Chat
        // count of 0.
        int unread = PEConfigReader.getFeature(featureName) == Feature.Chat ? new ChatUtil().getUnreadMessagesCount() : 0;
        badge.setText(String.valueOf(unread));
        badge.setVisibility(unread > 0 ? View.VISIBLE : View.GONE);

        // Replaced on each bind with the current module name, so a recycled tile opens the right
        // module.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new AccessControlHelper().startActivityWithCheckedAccess(activity, featureName);
            }
        });
        return convertView;
    }
}
