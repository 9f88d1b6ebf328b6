/*
 * Pages through the photos of the cached flyer, one ViewPager page per entry of the JSON
 * "photos.photo" array. Each page loads the entry's "url_m" image into a zoomable TouchImageView
 * and shows a spinner while loading. The constructor reads the cache row synchronously, so it
 * throws when no Flyer row exists for featureName. Pages are created on demand in instantiateItem
 * and removed in destroyItem.
 */
package de.rennemex.mlfbase.features.flyer.adapter;

import android.content.Context;
import android.graphics.Bitmap;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.features.generic.views.TouchImageView;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEImageLoader;

public class FlyerDetailSlideshowAdapter extends PagerAdapter {

	private LayoutInflater inflater;

	String featureName;
	CacheModel model;
	protected JsonArray items;
	
	public FlyerDetailSlideshowAdapter(String featureName) {
		this.featureName = featureName;
		// Unlike the grid adapter there is no try here: a missing row makes get(0) throw
		// IndexOutOfBoundsException out of the constructor.
		this.model = App.getInstance().getDaoSession().getCacheModelDao()
				.queryBuilder()
				.where(CacheModelDao.Properties.FeatureType.eq(Feature.Flyer.name()))
				.where(CacheModelDao.Properties.FeatureName.eq(featureName))
			   .list().get(0);
		// Expects a value shaped like {"photos":{"photo":[...]}}; getCount and each page index
		// into this array.
		this.items = new JsonParser().parse(this.model.getValue()).getAsJsonObject().get("photos").getAsJsonObject().get("photo").getAsJsonArray();
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// instantiateItem returns the page root itself as the key, so identity is enough; the cast
		// expects that root to be a RelativeLayout.
		return view == ((RelativeLayout) object);
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Fetched from the application context on every page.
		inflater = (LayoutInflater) App.getInstance().getSystemService(
				Context.LAYOUT_INFLATER_SERVICE);
		View viewLayout = inflater.inflate(
				R.layout.fragment_flyer_detail_slideshow_page, container, false);

		TouchImageView imgDisplay = (TouchImageView) viewLayout.findViewById(R.id.imgDisplay);


		String imageUrl = items.get(position).getAsJsonObject().get("url_m").getAsString();
		// An empty URL skips loading; the page stays without an image and the spinner keeps its
		// layout default.
		if (!imageUrl.equals("")) {
			final ProgressBar spinner = (ProgressBar) viewLayout.findViewById(R.id.progressBar1);
			// The spinner is shown while loading and hidden on failure, completion or cancel.
			PEImageLoader.getInstance().displayImage(imageUrl, imgDisplay, new ImageLoadingListener() {

			    @Override
			    public void onLoadingStarted(String imageUri, View view) {
			        spinner.setVisibility(View.VISIBLE);
			    }

			    @Override
			    public void onLoadingFailed(String imageUri, View view,
			            FailReason failReason) {
			        spinner.setVisibility(View.GONE);
			    }

			    @Override
			    public void onLoadingComplete(String imageUri, View view,
			            Bitmap loadedImage) {
			        spinner.setVisibility(View.GONE);
			    }

			    @Override
			    public void onLoadingCancelled(String imageUri, View view) {
			        spinner.setVisibility(View.GONE);    
			    }
			});
		}

		((ViewPager) container).addView(viewLayout);

		// This view becomes the key later passed back to isViewFromObject and destroyItem.
		return viewLayout;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		((ViewPager) container).removeView((RelativeLayout) object);

	}
}
