package de.rennemex.mlfbase.features.recipes.fragment;

import android.support.v4.app.Fragment;

/**
 * Base fragment for the recipe tabs
 */
public class RecipesFragment extends Fragment{
    String configsection;
    /**
     * Keeps the feature name as the config section for subclasses.
     */
    public void init(String featureName){
        configsection = featureName;
    }
}
