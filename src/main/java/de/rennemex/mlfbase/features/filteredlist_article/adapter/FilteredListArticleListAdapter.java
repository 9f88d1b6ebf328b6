package de.rennemex.mlfbase.features.filteredlist_article.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Lists cached articles with first-letter section headers. The visible set is values, narrowed by
 * the selected category filters and by the text filter.
 */
public class FilteredListArticleListAdapter extends BaseAdapter implements SectionIndexer, Filterable
{
	private JsonArray values;
	private static int currentpos = 0;
	SharedPreferences sharedPrefs;
	JsonArray allItems;
	JsonArray allItemsOriginal;
	protected String featureName;
	boolean isKioskMode;

	public FilteredListArticleListAdapter(String featureName, SharedPreferences sharedPrefs, boolean isKioskMode) throws NoDataException
	{
		try
		{
			 List<CacheModel> temp = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
	         .where(CacheModelDao.Properties.FeatureType.eq(Feature.FilteredList_Article.name()))
	         .where(CacheModelDao.Properties.FeatureName.eq(featureName))
	         .list()
	          ;
	  		
			 // The same JSON is parsed twice, so allItems and allItemsOriginal are separate
			 // arrays. allItemsOriginal keeps the full unfiltered list for requeryTable(false).
			 String jsonString = temp.get(0).getValue();
			 JsonObject rootObj = new JsonParser().parse(jsonString).getAsJsonObject();
			 allItems = rootObj.get("articles").getAsJsonArray();
			 String jsonString2 = temp.get(0).getValue();
			 JsonObject rootObj2 = new JsonParser().parse(jsonString2).getAsJsonObject();
			 allItemsOriginal = rootObj2.get("articles").getAsJsonArray();
			 origData = allItems;
			 this.featureName = featureName;
			 this.sharedPrefs = sharedPrefs;
			 this.isKioskMode = isKioskMode;
			
			 // featureName and sharedPrefs must already be set, because requeryTable reads both.
			 requeryTable(false);
		}
		catch (Exception ex)
		{
			throw  new NoDataException();
		}
	}

	@Override
	public int getCount()
	{
		return values == null ? 0 : values.size();
	}

	@Override
	public Object getItem(int position)
	{
		return null;
	}

	/**
	 * Every row reports id 0.
	 */
	@Override
	public long getItemId(int position)
	{
		return 0;
	}
	
	private JsonArray origData;
	
	@Override
	public Filter getFilter()
	{
		 
		return new Filter()
		{
			 
			@Override
			protected FilterResults performFiltering(CharSequence constraint)
			{
				 
				// The match is a case-insensitive substring match on ItemTextField.
				constraint = constraint.toString().toLowerCase();
	            FilterResults result = new FilterResults();
	            if(constraint.toString().length() > 0)
	            {        
	                JsonArray filt = new JsonArray();
	                 
	                 
	            	// The match runs over the full article list; publishResults reapplies the
	            	// selected filters.
	            	for(JsonElement item: allItemsOriginal)
	            	{
	            		 if(item.getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString().toLowerCase().contains(constraint)) filt.add(item);
	            	}
	                result.values = filt;
	                result.count = filt.size();
	            }
	            else
	            {
	                // An empty constraint restores origData, the full first parse.
	                // publishResults then reapplies the selected filters.
	                result.values = origData;
	                result.count = origData.size();
	                 
	            }
	            return result;
			}
	
			@Override
			protected void publishResults(CharSequence constraint, FilterResults results)
			{
				values = (JsonArray) results.values;
				// The result is filtered again by the selected categories before the list
				// refreshes.
				requeryTable(true);
	            notifyDataSetChanged();
				 
			}
		};        
	}
	
	/**
	 * Puts back the full list without reapplying the selected filters and without calling
	 * notifyDataSetChanged.
	 */
	public void reinit()
	{	
		 
		values = origData;
	}
	

	@Override
	public View getView(final int position, View convertView, ViewGroup parent)
	{
		LayoutInflater inflater = (LayoutInflater) App.getInstance().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// A new row is inflated on every call, so no state carries over from earlier rows.
		View rowView = inflater.inflate(R.layout.activity_filteredlistarticle_rowlayout, parent, false);
		LinearLayout sectionLayout = (LinearLayout) rowView.findViewById(R.id.section);

		String label = values.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
		// A header appears wherever the first letter changes from the previous row. That gives one
		// header per letter only when values are ordered by label.
		if(position == 0)
		{
			// This is the first position. Display the section
			setSection(sectionLayout, label, rowView);
		}
		else
		{
			// Not the first in the list. But may still be the first with the current section header.
			// Get the topic of the previous item
			String previousLabel = values.get(position - 1).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
			// If it's not equal, display a new section
			if((label.isEmpty() ? ' ' : label.toUpperCase().charAt(0)) != (previousLabel.isEmpty() ? ' ' : previousLabel.toUpperCase().charAt(0)))
			{
				setSection(sectionLayout, label, rowView);
			}
			else
			{
				sectionLayout.setVisibility(View.GONE);
			}
			if ( previousLabel.length() == 1 ) {}
		}

		TextView text1 = (TextView) rowView.findViewById(R.id.mainText);
		text1.setText(label);
		text1.setTextColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemTextFontColor"));
		
		// Position 0 and other even rows use ItemBackColor2. Odd rows use ItemBackColor1.
		if(position % 2 == 0)
		{
			//Even cell background color
			rowView.setBackgroundColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemBackColor2"));
			currentpos = 1;
		}
		else
		{
			// Odd cell background color
			rowView.setBackgroundColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemBackColor1"));
		}
		
		rowView.setTag(values.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
		rowView.setOnClickListener(new View.OnClickListener()
		{
			// Open the detail view of the selected cell
			@Override
			public void onClick(View v)
			{
				// DetailsEnabled is read at click time. When it is false, the row still takes the
				// click but does nothing.
				if(PEConfigReader.getModuleByString(featureName).getBool("DetailsEnabled"))
				{
					Intent detailsIntent = new Intent(App.getInstance(), ArticleDetailActivity.class);
					detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					detailsIntent.putExtra("ARTICLEGUID", values.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
					detailsIntent.putExtra("CALLER_FEATURENAME",featureName);
					detailsIntent.putExtra("CALLER_FEATURETYPE",Feature.FilteredList_Article.name());
					detailsIntent.putExtra("SHOPPINGLISTORIGIN",Feature.FilteredList_Article.name());
					App.getInstance().startActivity(detailsIntent);
				}
			}
		});

		return rowView;
	}

	private void setSection(LinearLayout l, String label, View rowView)
	{
		// Style the section header and show the first letter of the label
		TextView sectionText = (TextView) rowView.findViewById(R.id.sectionText);
		l.setBackgroundColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemGroupBackColor"));
		sectionText.setTextColor(PEConfigReader.getModuleByString(featureName).getColorAsInt("ItemGroupFontColor"));
		sectionText.setText(label.isEmpty() ? "" : label.substring(0, 1).toUpperCase());
		sectionText.setPadding(5, 0, 0, 0);
		sectionText.setGravity(Gravity.CENTER_VERTICAL);
	}

	@Override
	public Object[] getSections()
	{
		return null;
	}

	/**
	 * sectionIndex is compared as a character code, e.g. 65 finds the first label starting with
	 * 'A'. Returns -1 when nothing matches or the list is empty.
	 */
	@Override
	public int getPositionForSection(int sectionIndex)
	{
		// Table is empty or not.
		if(values.size() != 0)
		{
			for(int i = 0; i < values.size(); i++)
			{
				// Get all labels from the cells of the table
				String l = values.get(i).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
				// Get each first letter
				char firstLetter = l.isEmpty() ? ' ' : l.toUpperCase().charAt(0);
				// If it's not equal to the section, get the next item
				if(firstLetter == sectionIndex)
				{
					return i;
				}
			}
			return -1;
		}
		else
		{
			return -1;
		}
	}

	@Override
	public int getSectionForPosition(int position)
	{
		// Sections are not resolved per position; always 0
		return 0;
	}
 
	
	
	/**
	 * Removes every item whose FilterField contains any selected filter value. With
	 * usesCurrentVals the source is the current values; otherwise it is allItemsOriginal.
	 */
	public void requeryTable(boolean usesCurrentVals)
	{
		Logger.Log("RequeryTable");
		// Get the selected filters from the shared preferences
		String criteria = sharedPrefs.getString("selectedfilters", "");
		// For example, the stored "[1, 3]" becomes "1,3".
		criteria = criteria.replace("[", "").replace("]", "").replace(" ", "");
		Logger.Log("All items: " + allItems.size());

		// Temp Json-array to collect all allowed items
		JsonArray ret = new JsonArray();
		
		// Get all possible filter values from the Pe
		List<String> possibleFilterValues = PEConfigReader.getModuleByString(featureName).getStringList("FilterValues");
		
		// If there are any selected filters, aggregate and save them.
		if (!criteria.isEmpty())
		{
			if (usesCurrentVals) allItems = values; else allItems = allItemsOriginal;
			 
			int len = allItems.size();
			
			List<Integer> listToRemove = new ArrayList<Integer>();
			int currentIndex = 0;
			for (int i = 0; i < len; i++)
			{
				String[] a = criteria.split(",");
				
				 
				
				for (String idx : a)
				{
					// Entries are 1-based positions in FilterValues: "1" selects index 0. A
					// non-number, 0, or a value past the list end throws. In the constructor that
					// becomes NoDataException.
					int filterNumberSelected = Integer.parseInt(idx);
					
					JsonObject obj = allItems.get(i).getAsJsonObject();
					// This is the filter field. e.g. ArticleCategory
					String filterString = obj.get(PEConfigReader.getModuleByString(featureName).getString("FilterField")).getAsString();
					 
					// Split the filter field entries by ,
					List<String> possibleFilters = Arrays.asList(filterString.replace(", ", ",").split(","));
					//Get the requested filtered field e.g. Fruits
					String filterValue = possibleFilterValues.get(filterNumberSelected-1).trim();
					
					// If the value of the selected filter value is available, remove this item.
					if (possibleFilters.contains(filterValue))
					{
						listToRemove.add(currentIndex);
						break;
					}
				}
				// currentIndex always equals i, so listToRemove holds indexes into allItems.
				currentIndex ++;
			}
			
			for ( int i=0;i<allItems.size();++i)
			{
				if( !listToRemove.contains(i))
				{
					ret.add(allItems.get(i));
				}
			}
			
			values = ret;
		}
		else
		{
			// If no criteria is given, fill the list with all allowed items.
			if ( usesCurrentVals == false )
			{
				values = allItemsOriginal;
			}
		}
		Logger.Log("" + values.size());
	}
}
