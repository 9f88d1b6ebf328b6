/*
 * Shows the chat contact list with optional search. onCreate reads the ChatConfig first, because
 * tracking, the title and the search bar all depend on it. It then builds the list with a
 * ChatContactsAdapter and a sidebar, and shows a NoDataFragment if that throws NoDataException.
 * Query changes reported to this listener record the term and filter the adapter.
 */
package de.rennemex.mlfbase.features.chat;

import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.SearchView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.chat.adapter.ChatContactsAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.SearchViewUtils;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.config.ChatConfig;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;
import de.rennemex.mlfbase.widgets.ACKListView;
import de.rennemex.mlfbase.widgets.LexiconTableSidebar;
import de.rennemex.mlfbase.widgets.NoDataFragment;

public class ChatContactsActivity extends BaseActivity implements SearchView.OnQueryTextListener {
    private ChatContactsAdapter adapter;
    private LinearLayout searchViewContainer;
    private SearchView searchView;
    protected Feature featureType = Feature.Contacts;
    private ChatConfig chatConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contacts);
        // chatConfig must be assigned before trackViewGA and setTitle, since both read it.
        chatConfig = ChatUtil.getChatConfig();
        trackViewGA();

        setTitle(chatConfig.getContactsTitle());
        getActionBar().setDisplayHomeAsUpEnabled(true);
        searchViewContainer = (LinearLayout) findViewById(R.id.searchbar_container);
        searchView = (SearchView) findViewById(R.id.searchbar);
        // This must run before createListView, which checks the container's visibility to decide
        // whether search gets wired up at all.
        if (!chatConfig.isListSearchEnabled()) {
            searchViewContainer.setVisibility(View.GONE);
        }


        SwipeRefreshLayout swlayout = (SwipeRefreshLayout) findViewById(R.id.swiperefresh);
        // The layout contains a swipe-refresh container, but pull-to-refresh is switched off on
        // this screen.
        swlayout.setEnabled(false);

        try {
            createListView();
        } catch (NoDataException e) {
            getFragmentManager().beginTransaction().replace(R.id.wrapper, new NoDataFragment()).commit();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // Each return to this screen is recorded as a new view, not only the first creation.
        trackViewGA();
    }

    private void trackViewGA() {
        GA.trackView(
                chatConfig.getTitleAnalytics(),
                chatConfig.getTitleAnalytics()
                        + MLFGaIntStrings.ChatContactsScreenSuffix,
                chatConfig.getContactsTitle());
    }

    private void createListView() throws NoDataException {
        ACKListView listView = (ACKListView) findViewById(R.id.list);
        adapter = new ChatContactsAdapter();
        listView.setAdapter(adapter);
        // Search setup and text filtering happen only when the search bar was left visible in
        // onCreate.
        if (searchViewContainer.getVisibility() == View.VISIBLE) {
            SearchViewUtils.initSearch(this, searchViewContainer, searchView);
            listView.setTextFilterEnabled(true);
            adapter.reinit();
        }
        LexiconTableSidebar sidebar = (LexiconTableSidebar) findViewById(R.id.sideBar);
        sidebar.setListView(listView);
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        // Returning false leaves submit handling to the SearchView's default behaviour.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String query) {
        // adapter stays null until createListView has run, so queries arriving earlier are
        // ignored.
        if (adapter != null) {
            GA.trackEvent(
                    chatConfig.getTitleAnalytics(),
                    MLFGaIntStrings.SearchTermAction, query);
            // The adapter is reinitialised before every filter pass, the same step createListView
            // performs when search is enabled.
            adapter.reinit();
            adapter.getFilter().filter(query);
        }
        return true;
    }
}
