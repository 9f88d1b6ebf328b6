/*
 * Styles a SearchView and its container from the App configuration module, then wires keyboard
 * handling and the caller's query listener. Colors and the hint text come from named configuration
 * keys; a tap on the bar toggles the keyboard, and losing focus hides it. When either view is
 * null, nothing is styled or attached.
 */
package de.rennemex.mlfbase.utility;

import android.content.Context;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.SearchView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;

public class SearchViewUtils {
    /**
     * Styles the search bar and configures search
     * @param filterInMemResult The query text listener
     * @param searchBarContainer The Container or null
     * @param appSearchBar The Searchbar
     */
    public static void initSearch(SearchView.OnQueryTextListener filterInMemResult,
                                  final LinearLayout searchBarContainer, final SearchView appSearchBar){
        if(searchBarContainer!=null && appSearchBar!=null){
            ConfigModule appConfiguration = PEConfigReader.getModule(Feature.App);
            searchBarContainer.setBackgroundColor(appConfiguration.getColorAsInt("SearchBarFrameColor"));
            // Converts 20 dp to pixels with the app scale before passing it as the third padding
            // value.
            LayoutUtils.setPadding(searchBarContainer, -1, -1, (int)(App.getInstance().scale * 20), -1);

            // The inner text field is looked up by the platform id name search_src_text, resolved
            // at runtime through getIdentifier, so its background, text and hint can be colored.
            EditText searchEditText = (EditText)appSearchBar.findViewById(appSearchBar.getContext().getResources().getIdentifier("android:id/search_src_text", null, null));
            searchEditText.setBackgroundColor(appConfiguration.getColorAsInt("SearchBarBackColor"));
            searchEditText.setTextColor(appConfiguration.getColorAsInt("SearchBarFontColor"));
            searchEditText.setHint(appConfiguration.getString("SearchBarHintText"));
            searchEditText.setHintTextColor(appConfiguration.getColorAsInt("SearchBarHintColor"));

            // toggleSoftInput flips the keyboard's visibility, so a second tap can hide it again;
            // focus then moves to the search bar.
            appSearchBar.setOnClickListener(view -> {
                InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.toggleSoftInput(InputMethodManager.SHOW_FORCED, InputMethodManager.HIDE_IMPLICIT_ONLY);
                appSearchBar.requestFocus();
            });

            // When the query field loses focus, the keyboard is hidden using the search bar's
            // window token.
            appSearchBar.setOnQueryTextFocusChangeListener((view, b) -> {
                if (!b) {
                    InputMethodManager imm = (InputMethodManager) App.getInstance().getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(appSearchBar.getWindowToken(), 0);
                }
            });

            // Query changes and submits go to the caller's listener; this class does no filtering
            // itself.
            appSearchBar.setOnQueryTextListener(filterInMemResult);
        }
    }
}
