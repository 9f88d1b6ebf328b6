package de.rennemex.mlfbase.features.generic.fragments;

import android.app.ListFragment;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;

import de.rennemex.mlfbase.features.generic.adapters.NavigationTableAdapter;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * A fragment representing a list of Items.
 */
public class NavigationTableFragment extends ListFragment {
    /**
     * Static, so it is shared by all instances. The most recent getInstance call decides what
     * every later onCreate passes to the adapter.
     */
    private static String subMenuItemArg;

    public static NavigationTableFragment getInstance(String subMenuItemArgument) {
        NavigationTableFragment fragment = new NavigationTableFragment();
        subMenuItemArg = subMenuItemArgument;
        return fragment;
    }

    /**
     * The framework requires a public no-argument constructor to recreate the fragment.
     */
    public NavigationTableFragment() {
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstance) {
        super.onViewCreated(view, savedInstance);

        // The divider color and height come from the App module configuration.
        getListView().setDivider(new ColorDrawable(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemSeperatorColor")));
        getListView().setDividerHeight(PEConfigReader.getModule(Feature.App).getInt("ListItemSeperatorHeight"));
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        this.setListAdapter(new NavigationTableAdapter(subMenuItemArg));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }
}
