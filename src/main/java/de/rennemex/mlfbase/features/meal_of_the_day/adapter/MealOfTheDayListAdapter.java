/*
 * Builds list rows for one meal-of-the-day module from cached JSON. The constructor reads the
 * module's cache row, takes its "articles" array and filters it through JsonUtils. getView binds
 * each article's configured text fields into a recycled row. Tapping a row opens
 * MealOfTheDayDetailActivity with the article's ArticleGuid and the module name. When nothing
 * usable is cached, construction fails with NoDataException, so callers can fetch data instead.
 */
package de.rennemex.mlfbase.features.meal_of_the_day.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonParser;

import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.meal_of_the_day.MealOfTheDayDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;

public class MealOfTheDayListAdapter extends BaseAdapter {
	
	/**
	 * Articles left after the cleanup step; getCount, getView and the click listeners read them,
	 * and nothing changes them after construction.
	 */
	JsonArray items;
	private String featureName;
	private ImageView arrowImage;

	
    /**
     * Keeps a row's three text views in the row's tag, so rebinding a recycled row skips
     * findViewById.
     */
    public static class ViewHolder
    {
        public TextView textView;
        public TextView textViewSub1;
        public TextView textViewSub2;
    }
	
	public MealOfTheDayListAdapter(String featureName) throws NoDataException
	{
		this.featureName = featureName;
		
		List<CacheModel> modelList;
		
		// Every failure in here ends in the catch and becomes NoDataException, so callers handle
		// one exception type; examples are no cached row (get(0) on an empty list), unparsable
		// JSON or a missing "articles" key.
		try{
			CacheModelDao dao = App.getInstance().getDaoSession().getCacheModelDao();
			
			modelList = dao.queryBuilder()
			.where(CacheModelDao.Properties.FeatureType.eq(Feature.MealOfTheDay.name()))
			.where(CacheModelDao.Properties.FeatureName.eq(featureName))
			.list();
			
			items = new JsonParser().parse(modelList.get(0).getValue()).getAsJsonObject().get("articles").getAsJsonArray();
			// The config keys for the validity fields are passed by name, and the filtered array
			// replaces the parsed one.
			items = JsonUtils.cleanUpExpiredItems(items, featureName, "ValidFromField", "ValidUntilField");
		
			// An empty result counts as no data: if cleanup leaves 0 of 3 cached articles, the
			// constructor throws rather than showing an empty list.
			if (items.size() == 0)
			{
				throw new NoDataException();
			}
			
		} catch (Exception e){
			throw new NoDataException();
		}			
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		View listItem;
		ViewHolder holder;
				
		if (convertView == null)
		{
			listItem = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_mealoftheday_rowlayout, parent, false);
			
			holder = new ViewHolder();
			holder.textView = (TextView)listItem.findViewById(R.id.mainText);
			holder.textViewSub1 = (TextView)listItem.findViewById(R.id.subText);
			holder.textViewSub2 = (TextView)listItem.findViewById(R.id.subText2);
			listItem.setTag(holder);
			
			// The arrow is tinted only when a row is inflated, so recycled rows keep the tint they
			// already have.
			arrowImage = (ImageView)listItem.findViewById(R.id.image1);
			arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"),
        			android.graphics.PorterDuff.Mode.MULTIPLY);		
		}
		else
		{
			listItem = convertView;
            holder = (ViewHolder)listItem.getTag();
		}
		
        App.getInstance().processTableItemsTextColor(listItem);
		
		// The JSON key for each text view comes from the module config. When an article lacks that
		// key, the view is cleared so a recycled row does not keep the previous article's text.
		if (items.get(position).getAsJsonObject().has( PEConfigReader.getModuleByString(featureName).getString("ItemTextField")) )
			holder.textView.setText( items.get(position).getAsJsonObject().get( PEConfigReader.getModuleByString(featureName).getString("ItemTextField") ).getAsString());
		else
			holder.textView.setText("");
		
		if (items.get(position).getAsJsonObject().has( PEConfigReader.getModuleByString(featureName).getString("ItemSubTextField") ) )
			holder.textViewSub1.setText( items.get(position).getAsJsonObject().get( PEConfigReader.getModuleByString(featureName).getString("ItemSubTextField") ).getAsString());
		else
			holder.textViewSub1.setText("");
		
		if (items.get(position).getAsJsonObject().has( PEConfigReader.getModuleByString(featureName).getString("ItemSubText2Field") ) )
			holder.textViewSub2.setText( items.get(position).getAsJsonObject().get( PEConfigReader.getModuleByString(featureName).getString("ItemSubText2Field") ).getAsString());
		else
			holder.textViewSub2.setText("");
			
		// A new listener is set on every bind, so a recycled row opens the article at its current
		// position.
		listItem.setOnClickListener(getOnClickListener(position));
		
		return listItem;
	}
	
	private View.OnClickListener getOnClickListener(final int position)
	{
		return new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(App.getInstance(), MealOfTheDayDetailActivity.class);
				// Android requires FLAG_ACTIVITY_NEW_TASK when startActivity is called on a
				// context that is not an Activity, and here the launch goes through
				// App.getInstance().
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				intent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
				intent.putExtra("CALLER_FEATURENAME", featureName );
				App.getInstance().startActivity(intent);
			}
		};
	}
}
