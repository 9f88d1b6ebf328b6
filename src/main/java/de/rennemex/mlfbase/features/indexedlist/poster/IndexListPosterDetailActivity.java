/*
 * Loads the poster image of the article named by ARTICLEGUID into a zoomable view and records the
 * screen view. The address comes from PEModulesUrlHelper, and PEImageLoader fills the view while
 * reporting to a listener that toggles the spinner. When the load fails, or the address is empty,
 * the image view is hidden.
 */
package de.rennemex.mlfbase.features.indexedlist.poster;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.features.generic.views.TouchImageView;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEModulesUrlHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

/**
 * Shows the poster of one article of an IndexedList_Poster feature, zoomable. IndexListPosterListAdapter
 * opens it with the ARTICLEGUID and CALLER_FEATURENAME extras.
 */
public class IndexListPosterDetailActivity extends BaseActivity {

	protected String featureName;
	protected String articleGuid;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_indexlistposter_detail);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
		this.articleGuid = getIntent().getStringExtra("ARTICLEGUID");
		// Both the title and the poster settings are read from the module named by
		// CALLER_FEATURENAME.
		setTitle(PEConfigReader.getModuleByString(this.featureName).getString("Title"));

		// The poster address is built from the PosterService template, the GUID and the Vorlage
		// pattern.
		final String imageUrl = PEModulesUrlHelper.getImageUrlForPEPosterService(PEConfigReader.getModuleByString(this.featureName).getString("PosterService"),
				this.articleGuid,
				PEConfigReader.getModuleByString(this.featureName).getString("Vorlage"));

		// Declared final because the listener below hides it when loading fails.
		final TouchImageView mainImageView = (TouchImageView) findViewById(R.id.mainImageView);

		// An empty address hides the image view instead of starting a load.
		if (!imageUrl.equals("")) {
			final ProgressBar spinner = (ProgressBar) findViewById(R.id.progressBar1);
			// The spinner shows from onLoadingStarted until the load completes, fails or is
			// cancelled, and each of these end states hides it.
			PEImageLoader.getInstance().displayImage(imageUrl, mainImageView, new ImageLoadingListener() {
				@Override
				public void onLoadingStarted(String imageUri, View view) {
					spinner.setVisibility(View.VISIBLE);
				}

				@Override
				public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
					spinner.setVisibility(View.GONE);
					// A failed load also hides the image, so no empty zoom area remains.
					mainImageView.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
					spinner.setVisibility(View.GONE);
				}

				@Override
				public void onLoadingCancelled(String imageUri, View view) {
					spinner.setVisibility(View.GONE);
				}
			});
		} else {
			mainImageView.setVisibility(View.GONE);
		}

		// The third value appends the detail suffix, a "-" and the GUID to the title, so each
		// poster is reported under its own label.
		GA.trackView(PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics"),
				PEConfigReader.getModuleByString(this.featureName).getString("TitleAnalytics") + MLFGaIntStrings.IndexedListPosterDetailScreenSuffix,
				PEConfigReader.getModuleByString(this.featureName).getString("Title") + MLFGaIntStrings.IndexedListPosterDetailScreenSuffix + "-" + this.articleGuid);
	}
}
