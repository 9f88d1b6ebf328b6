/*
 * Dashboard variant of the list base activity: passes the dashboard feature and its detail
 * activity up, and re-declares dataLoaded with @Subscribe, delegating straight to the base class.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.types.Feature;

public class AskTheExpertDashboardListActivity extends AskTheExpertListBaseActivity{

    public AskTheExpertDashboardListActivity(){super(Feature.AskTheExpertDashboard, AskTheExpertDashboardDetailActivity.class);}

    @Override
    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent e) {
        super.dataLoaded(e);
    }
}
