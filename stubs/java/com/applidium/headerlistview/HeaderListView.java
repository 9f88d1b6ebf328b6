// Stand-in for the HeaderListView library (com.applidium.headerlistview), which no registry
// serves: a FrameLayout holding one ListView that shows a SectionAdapter's sections, each header
// as a row of its own above the section's rows.
package com.applidium.headerlistview;

import android.content.Context;
import android.widget.FrameLayout;
import android.widget.ListView;

public class HeaderListView extends FrameLayout {

    private final ListView listView;

    public HeaderListView(Context context) {
        super(context);
        listView = new ListView(context);
        addView(listView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public ListView getListView() {
        return listView;
    }

    public void setAdapter(SectionAdapter adapter) {
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(adapter);
    }
}
