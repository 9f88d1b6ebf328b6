/*
 * Builds the indoor overview screen: it inflates the grouped-table layout, fills its list with an
 * adapter for the feature named in the fragment arguments, and hooks the letter sidebar to that
 * list.
 */
package de.rennemex.mlfbase.features.indoors.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.indoors.adapter.IndoorsOverviewListAdapter;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;

public class IndoorsOverviewListFragment extends IndoorsFragment {

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        String featureName = getArguments().getString("featureName");
        View view = inflater.inflate(R.layout.fragment_groupedtable_indoors, container, false);

        // If the adapter throws NoDataException, the list and sidebar stay unconfigured and the
        // inflated layout is still returned.
        try {
            IndoorsOverviewListAdapter listadapter = new IndoorsOverviewListAdapter(featureName);
            ACKListView lv = (ACKListView) view.findViewById(R.id.fragment_groupedtable_indoors_listview);
            lv.setAdapter(listadapter);
            // lexicon sidebar for quick access
            LexiconTableSidebar lexiconsidebar = (LexiconTableSidebar) view.findViewById(R.id.sideBar);

            // 100 units scaled by the app's scale factor, e.g. a scale of 2.0 gives 200 before
            // truncation to int.
            int specialCharsHeight = (int) (1f * 100 * App.getInstance().scale);

            lexiconsidebar.adjustLetterSizeToFilter(specialCharsHeight);
            lexiconsidebar.setListView(lv);
        } catch (NoDataException ne) {
            // keine Daten: die leere Ansicht wird angezeigt
        }
        return view;
    }
}
