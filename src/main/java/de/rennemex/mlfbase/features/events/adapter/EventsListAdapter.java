/*
 * Builds list rows for an events feature from a cached JSON document. The constructor reads the
 * first cache record matching the Events type and the given feature name, takes its "articles"
 * array and passes it through JsonUtils.cleanUpExpiredItems with the validity field keys. getView
 * fills each row's texts from fields named in the feature's config module. A row click opens
 * EventsDetailActivity with the row position and feature name.
 */
package de.rennemex.mlfbase.features.events.adapter;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.events.EventsDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.List;

public class EventsListAdapter extends BaseAdapter
{
	/**
	 * Every position used by getCount, getView and the click listener indexes into this array.
	 */
	JsonArray items;
	private String featureName;
	/**
	 * Holds only the image of the most recently inflated row.
	 */
	private ImageView arrowImage;

	public EventsListAdapter(String featureName) throws NoDataException
	{
		// Store the feature name
		this.featureName = featureName;

		// Any failure is turned into NoDataException, so callers see one exception type. This
		// includes an empty query result (temp.get(0) throws), a missing "articles" key and the
		// empty check below.
		try
		{
			List<CacheModel> temp = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
	        .where(CacheModelDao.Properties.FeatureType.eq(Feature.Events.name()))
	        .where(CacheModelDao.Properties.FeatureName.eq(featureName))
	        .list()
	         ;
	 		 
			 String jsonString = temp.get(0).getValue();
			 JsonObject rootObj = new JsonParser().parse(jsonString).getAsJsonObject();
			 items = rootObj.get("articles").getAsJsonArray();
		 	 items = JsonUtils.cleanUpExpiredItems(items, featureName, "ValidFromField", "ValidUntilField"); 
			 if ( items.size() == 0 ) throw new NoDataException();
		}
		catch ( Exception ex)
		{
			throw new NoDataException();
		}
	}

	@Override
	public int getCount()
	{
		return items.size();
	}

	@Override
	public Object getItem(int position)
	{
		// Row data is read straight from items by position, so no item object is exposed.
		return null;
	}

	@Override
	public long getItemId(int position)
	{
		return position;
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("InflateParams")
	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		ViewHolder holder;
		 
		// Tinting and holder setup run only on fresh inflation; recycled views keep both.
		if (convertView == null)
		{
			LayoutInflater inflater = (LayoutInflater) LayoutInflater.from(App.getInstance());
			convertView = inflater.inflate(R.layout.activity_events_rowlayout, parent, false);

			holder = new ViewHolder();
			holder.textView = (TextView) convertView.findViewById(R.id.mainText);
			holder.subTextView = (TextView) convertView.findViewById(R.id.subText);
			
			convertView.setTag(holder);
			
			//Tint the accessory image
			arrowImage = (ImageView) convertView.findViewById(R.id.image1);
			arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
		}
		else
		{
			holder = (ViewHolder) convertView.getTag();
		}

		// Set the layouts text and colors with the processed feature information
		App.getInstance().processTableItemsTextColor(convertView);
		// The main text field is read without a has check, unlike the sub text below.
		holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
		if ( items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemSubTextField")) )
		{
			holder.subTextView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemSubTextField")).getAsString());
		}
		else
		{
			// Clearing here keeps a recycled row from showing the previous row's sub text.
			holder.subTextView.setText("");
		}
		
		// The listener is replaced on every bind so a recycled view opens its current position.
		convertView.setOnClickListener(getOnClickListener(position));
		
		 
		return convertView;
	}
	
	private View.OnClickListener getOnClickListener(int position)
	{
		return new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent detailsIntent = new Intent(App.getInstance(), EventsDetailActivity.class);
				// The activity is started from the application context, not an Activity, which
				// requires a new task.
				detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// The detail screen gets the index into the array after the expiry cleanup, not
				// the item itself.
				detailsIntent.putExtra("SELECTEDINDEX", position);
				detailsIntent.putExtra("CALLER_FEATURENAME", featureName);
				App.getInstance().startActivity(detailsIntent);
			}
		};
	}

	/**
	 * Caches both text views on the row's tag so reuse skips findViewById.
	 */
	public static class ViewHolder
	{
		public TextView textView;
		public TextView subTextView;
	}
}
