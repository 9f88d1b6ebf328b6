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
     * Static, so it is shared by all instances. It holds the most recent getInstance argument;
     * each instance keeps its own copy in its arguments, which onCreate passes to the adapter.
     */
    private static String subMenuItemArg;

    private static final String ARG_SUB_MENU_ITEM = "subMenuItemArg";

    public static NavigationTableFragment getInstance(String subMenuItemArgument) {
        NavigationTableFragment fragment = new NavigationTableFragment();
        subMenuItemArg = subMenuItemArgument;
        Bundle args = new Bundle();
        args.putString(ARG_SUB_MENU_ITEM, subMenuItemArgument);
        fragment.setArguments(args);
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
        Bundle args = getArguments();
        String subMenuItem = args != null ? args.getString(ARG_SUB_MENU_ITEM) : subMenuItemArg;
        this.setListAdapter(new NavigationTableAdapter(subMenuItem));
    }

    public interface OnFragmentInteractionListener {
        void onFragmentInteraction(String id);
    }
}
