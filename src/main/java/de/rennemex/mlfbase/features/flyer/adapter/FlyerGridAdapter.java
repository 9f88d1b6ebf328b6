/*
 * Backs the flyer grid with one thumbnail per photo from the cached flyer JSON. The constructor
 * loads the Flyer cache row for featureName and evicts each photo's thumbnail ("url_t") and medium
 * ("url_m") images from the image loader's disc and memory caches. That makes the next display
 * fetch them again. Any failure there becomes NoDataException. getView binds the thumbnail with a
 * spinner, and a click posts FlyerChangeImageEvent with the position on the bus; FlyerActivity
 * uses it to open the slideshow at that photo.
 */
package de.rennemex.mlfbase.features.flyer.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.utils.MemoryCacheUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.bus.BusProvider;
import de.rennemex.mlfbase.bus.events.FlyerChangeImageEvent;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEImageLoader;

import java.io.File;

public class FlyerGridAdapter extends BaseAdapter {

	/**
	 * Cache row read in the constructor; only its JSON value is used.
	 */
	CacheModel model;
    protected JsonArray items;
    protected String featureName;
 
    public FlyerGridAdapter(String featureName) throws NoDataException {
    	
    	this.featureName = featureName;
    	
    	try {
    		model = App.getInstance().getDaoSession().getCacheModelDao()
    				.queryBuilder()
    				.where(CacheModelDao.Properties.FeatureType.eq(Feature.Flyer.name()))
    				.where(CacheModelDao.Properties.FeatureName.eq(featureName))
    			   .list().get(0);
    		
    			JsonObject jsonObject = new JsonParser().parse(model.getValue()).getAsJsonObject();
    			 
    	    	// Entries in this array become grid cells in order, so position i here is photo i
    	    	// in the slideshow.
    	    	this.items = jsonObject.get("photos").getAsJsonObject().get("photo").getAsJsonArray();
    	    	
    	    	
    	    	 // RemoveImages
    	    	for (int i = 0; i < items.size(); i++) {
    	    		// The disc cache maps a URL to its file; the file is deleted if present, and
    	    		// the matching memory entry is dropped too.
    	    		File imageFile = ImageLoader.getInstance().getDiscCache()
    	    				.get(items.get(i).getAsJsonObject().get("url_t").getAsString());

    	    		if (imageFile.exists()) {
    	    			imageFile.delete();
    	    		}

    	    		// An entry without "url_t" or "url_m" throws here, and the catch turns that
    	    		// into NoDataException.
    	    		MemoryCacheUtils.removeFromCache(items.get(i).getAsJsonObject().get("url_t").getAsString(),
    	    				ImageLoader.getInstance().getMemoryCache());

    	    		imageFile = ImageLoader.getInstance().getDiscCache()
    	    				.get(items.get(i).getAsJsonObject().get("url_m").getAsString());

    	    		if (imageFile.exists()) {
    	    			imageFile.delete();
    	    		}

    	    		MemoryCacheUtils.removeFromCache(items.get(i).getAsJsonObject().get("url_m").getAsString(),
    	    				ImageLoader.getInstance().getMemoryCache());
				}
		} catch (Exception e) {
			// Covers an empty query result, malformed JSON and cache errors alike; items may then
			// still be null.
			throw new NoDataException();
		}
    	
    }
    
    public int getCount() {
        return items.size();
    }
 
    public Object getItem(int i) {
        // Cells are not looked up through getItem or getItemId; the grid works from position
        // alone.
        return null;
    }
 
    public long getItemId(int i) {
        return 0;
    }
 
    /**
     * Holds the image view so recycled cells skip findViewById.
     */
    static class ViewHolder {
        ImageView imageView;
    }
 
    public View getView(final int position, View view, ViewGroup parent) {
        final ViewHolder holder;
        // A new cell is inflated only when the grid passes no view to recycle.
        if (view == null) {
            holder = new ViewHolder();
            view = LayoutInflater.from(App.getInstance()).inflate(
                    R.layout.fragment_flyer_grid_image, parent, false);
 
            holder.imageView = (ImageView) view.findViewById(R.id.image);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }
        
        String imageUrl = items.get(position).getAsJsonObject().get("url_t").getAsString();
		if (!imageUrl.equals("")) {
			// Looked up on every bind, so the listener always drives the spinner of the cell being
			// bound.
			final ProgressBar spinner = (ProgressBar) view.findViewById(R.id.progressBar1);
			PEImageLoader.getInstance().displayImage(imageUrl, holder.imageView, new ImageLoadingListener() {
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
 
        // Replaced on every bind, so a recycled cell posts its current position and not an earlier
        // one.
        holder.imageView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// FlyerActivity receives this index as imageIndex for the slideshow.
				BusProvider.getInstance().post(new FlyerChangeImageEvent(position));
			}
		});
        
        return view;
    }
 
}
