/*
 * Shows a parallax-style detail screen through FadingActionBarHelper, whose header fades the
 * action bar while the content scrolls. onAttach builds the helper from a header layout and a
 * content layout, and onCreateView asks it for the combined view, sets the activity title and
 * loads a header image into image_header through the shared ImageLoader. onAttach must therefore
 * run before onCreateView, which the fragment lifecycle guarantees.
 */
package de.rennemex.mlfbase.features.generic.fragments;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.manuelpeinado.fadingactionbar.FadingActionBarHelper;
import com.nostra13.universalimageloader.core.ImageLoader;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * One of the concrete detail views for a specific module. This fragment shows a detail view with a fancy "Parallax" design.
 * The view itself is defined in the layout fragment_basic_detail_parallax.xml.
 */
public class BasicParallaxDetailFragment extends Fragment {
    public static final String ARG_ACTION_BG_RES = "image_action_bs_res";
    public static final String ARG_IMAGE_RES = "image_source";
    /**
     * Static, so it holds only the most recently created fragment.
     */
    private static BasicParallaxDetailFragment instance;
    private FadingActionBarHelper mFadingHelper;
    private Bundle mArguments;
    protected String featureName;
    private Feature feature;

    public static BasicParallaxDetailFragment newInstance(String featureName, Feature feature) {
        instance = new BasicParallaxDetailFragment();
        instance.featureName = featureName;
        instance.feature = feature;
        return instance;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // mFadingHelper is created in onAttach, which the lifecycle calls before this method, so
        // it is non-null here.
        final View root = mFadingHelper.createView(inflater);
        getActivity().setTitle("Example Store");

        ImageView img = (ImageView) root.findViewById(R.id.image_header);
        ImageLoader.getInstance().displayImage(
                "http://gallery.example/gallery2/main.php?g2_view=core.DownloadItem&g2_itemId=50350",
                img);

        return root;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);

        mArguments = this.getArguments();

        int headerActionBgRes = -1;
        // Arguments take precedence; without them the value comes from the App module's
        // NavBarBackColor setting.
        if (mArguments != null) {
            headerActionBgRes = mArguments.getInt(ARG_ACTION_BG_RES);
        } else {
            headerActionBgRes = PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarBackColor");
        }

        FadingActionBarHelper helper = (FadingActionBarHelper) new FadingActionBarHelper()
                .headerLayout(R.layout.header_light)
                .contentLayout(R.layout.fragment_basic_detail_parallax)
                .lightActionBar(false);

        mFadingHelper = helper;
    }
}
