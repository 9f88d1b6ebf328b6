/*
 * Binds the shared list screen to the AskTheExpert feature and its detail activity, and
 * re-declares dataLoaded with @Subscribe, because the base method carries no annotation.
 */
package de.rennemex.mlfbase.features.ask_the_expert;

import com.squareup.otto.Subscribe;

import de.rennemex.mlfbase.bus.events.ModuleDataLoadEvent;
import de.rennemex.mlfbase.types.Feature;

public class AskTheExpertListActivity extends AskTheExpertListBaseActivity {

    public AskTheExpertListActivity() {
        super(Feature.AskTheExpert, AskTheExpertDetailActivity.class);
    }

    @Subscribe
    public void dataLoaded(ModuleDataLoadEvent event) {
        super.dataLoaded(event);
    }
}
