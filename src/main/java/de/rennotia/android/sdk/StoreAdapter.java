/*
 * Binds stores to list rows and, when primeCount is above zero, adds a header row before the prime
 * stores and another before the rest. Every method that touches positions uses the same layout:
 * position 0 is the first header, positions 1 to primeCount are the prime stores, primeCount+1 is
 * the second header, and later positions hold the remaining stores. getView maps list positions
 * back to store indices. getStorePosition maps the other way for the image loader, which calls
 * back into this adapter to refresh a row once its image arrives.
 */
package de.rennotia.android.sdk;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Typeface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.List;

/**
 * 
 * Class used to populate a list of stores.
 * If set, inserts separators and adds an offset
 * to the given indices. The position of these separators
 * is given by the number of prime stores.
 * 
 */
public class StoreAdapter<T extends Store> extends BaseItemAdapter<T> {
	/**
	 * Zero means no headers; only the private constructor or a subclass sets it.
	 */
	protected int primeCount = 0;
	
	public StoreAdapter(Context context, List<T> stores) {
		super(context, 0, stores);
	}
	
	private StoreAdapter(Context context, List<T> stores, int prime) {
		super(context, 0, stores);
		this.primeCount = prime;
	}

	
	public static int TYPE_ITEM = 0;
	public static int TYPE_SECTION = 1;

	@Override
    public View getView(int position, View convertView, ViewGroup parent) {
		// A header row only receives a recycled header view, because getItemViewType gives headers
		// their own type.
		if(primeCount > 0 && (position == 0 || position == primeCount+1)) {
			SectionHolder sectionHolder;
			if(convertView == null) {
				sectionHolder = new SectionHolder();
	            convertView = inflater.inflate(R.layout.hy__listviewitem_section_divider, parent, false);
	            sectionHolder.titleView = (TextView) convertView.findViewById(R.id.hy__index_listviewitem_store_section_tv);

	            // transfer the holder to the view...
	            convertView.setTag(sectionHolder);
			} else {
				sectionHolder = (SectionHolder) convertView.getTag();
			}
			
			Resources res = getContext().getResources();
            String title = position == 0 ? res.getString(R.string.hy__index_prime_stores_heading) : res.getString(R.string.hy__index_other_stores_heading);
            sectionHolder.titleView.setText(title);
		} else {
			StoreHolder h;
			
			if(convertView == null) {
				   // The Holder pattern is good for your application performance:  
		           // findViewById() is expensive on Android. By storing the result in a Holder,
		           // we save having to repeat the method during the life of our list.
				h = new StoreHolder();
	            // Inflate and retrieve the view:
				convertView = inflater.inflate(R.layout.hy__listviewitem_store, parent, false);
				findViews(h, convertView);
				convertView.setTag(h);
			} else {
				h = (StoreHolder) convertView.getTag();
			}
			// Skips one header, or two past the second header: with primeCount 2, position 1 is
			// store 0 and position 4 is store 2.
			Store store = getItem(position-getOffset(position));
			bindStore(h, store);
			
			// A row whose store has no image yet starts a download; the loader later puts the
			// image into the Store and redraws this row using getStorePosition.
			if(store.getImage() == null) {
				ImageLoader2.loadListImage(getContext(), store.getPreviewImageUrl(), store, this, (ListView) parent, R.id.hy__listviewitem_store_pimage, true, 0);
			}
			
			// Both branches set the typeface, since a recycled row may still carry the previous
			// store's bold style.
			if(store.isPremium()) {
				h.nameView.setTypeface(Typeface.DEFAULT_BOLD);
			} else {
				h.nameView.setTypeface(Typeface.DEFAULT);
			}
		}
		
		return convertView;
	}

	private void findViews(StoreHolder h, View v) {
		h.nameView = (TextView) v.findViewById(R.id.hy__listviewitem_store_name);
		h.streetView = (TextView) v.findViewById(R.id.hy__listviewitem_store_street);
		h.imageView = (ImageView) v.findViewById(R.id.hy__listviewitem_store_pimage);
		h.cityView = (TextView) v.findViewById(R.id.hy__listviewitem_store_city);
	}
	
	private void bindStore(StoreHolder h, Store s) {
		h.nameView.setText(s.getName());
		h.streetView.setText(s.getAddress());
		h.imageView.setImageDrawable(s.getImage());
		h.cityView.setText(s.getCity());
	}

	public static final class StoreHolder {
		public TextView nameView, streetView, cityView;
		public ImageView imageView;
	}
	
	public static final class SectionHolder {
		public TextView titleView;
	}

	
	@Override
	public int getCount() {
		final int total = super.getCount();
		
		// Adds the first header, plus the second only when stores exist beyond the prime ones: 5
		// stores with primeCount 2 give 7 rows, while 2 stores with primeCount 2 give 3. An empty
		// list gets no headers.
		return total > 0 && primeCount > 0 ? (total > primeCount ? 1 : 0)  + total + 1 : total;
	}
    
    @Override
    public int getViewTypeCount() {
        // Matches getItemViewType: without headers only TYPE_ITEM (0) is returned.
        return primeCount == 0 ? 1 : 2;
    }
    
    @Override
    public int getItemViewType(int position) {
    	return primeCount > 0 && (position == 0 || position == primeCount+1) ? TYPE_SECTION : TYPE_ITEM;
    }
    
    @Override
    public boolean isEnabled(int position) {
    	// Header rows cannot be clicked.
    	return primeCount == 0 ? true : ! (position == primeCount+1 || position == 0);
    }
    
    public boolean areAllItemsEnabled() {
    	return primeCount == 0;
    }
    
    protected final int getStorePosition(T store) {
    	final int position = getPosition(store);
    	// Inverse of the mapping in getView: with primeCount 2, store 0 is at position 1 and store
    	// 2 is at position 4.
    	return position+(primeCount != 0 ? (position >= primeCount ? 1 : 0) + 1 : 0);
    }

    private int getOffset(int position) {
    	return primeCount != 0 ? (position > primeCount ? 1 : 0) + 1 : 0;
    }
    
    private int getOffsetInclusive(int position) {
    	return primeCount != 0 ? (position >= primeCount ? 1 : 0)+1 : 0;
    }

}
