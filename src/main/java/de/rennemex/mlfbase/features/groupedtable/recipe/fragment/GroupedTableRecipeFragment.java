/*
 * Base fragment for the recipe tabs; it stores a config section name passed to init.
 */
package de.rennemex.mlfbase.features.groupedtable.recipe.fragment;

import android.support.v4.app.Fragment;

public class GroupedTableRecipeFragment extends Fragment {

	String    configsection;
	public void init(String configsection) {
		this.configsection = configsection;
	}
 
}
