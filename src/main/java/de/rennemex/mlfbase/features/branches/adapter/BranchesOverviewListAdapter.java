/*
 * Lists cached branch records, sorted by the field the module config names "Uebersicht1", as rows
 * with a main text, a sub text and an arrow icon. A letter header is shown on a row whose first
 * letter differs from the row above. items is the array being shown and origData keeps the full
 * sorted set. The filter builds a reduced array from origData and swaps it into items, and reinit
 * restores items to origData. Tapping a row opens BranchesDetailActivity for that record's
 * ArticleGuid.
 */
package de.rennemex.mlfbase.features.branches.adapter;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.branches.BranchesDetailActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.Arrays;
import java.util.List;

public class BranchesOverviewListAdapter extends BaseAdapter implements SectionIndexer, Filterable {
	private static int currentpos = 0;

	private List<String> trueValues = Arrays.asList("true", "ja", "yes", "1");
	private ImageView arrowImage;
	
	protected String featureName;
	SharedPreferences sharedPrefs;
	boolean isKioskMode;
	private JsonArray items;
	private JsonArray origData;
    JsonArray allItems;
    JsonArray allItemsOriginal;
    
    
	public BranchesOverviewListAdapter(String featureName, SharedPreferences sharedPres, boolean isKioskMode) throws NoDataException{
		this.featureName = featureName; 
		this.sharedPrefs = sharedPres;
		this.isKioskMode = isKioskMode;

		// The cached array for this feature name is read once here, so later cache updates only
		// show up in a new adapter instance.
		items = CacheUtil.getFeatureOrNull(Feature.Branches, featureName);

		// Sorting by the same field that supplies the row text and section letter keeps equal
		// first letters next to each other, so each letter gets one header.
		items = JsonUtils.sort(items, PEConfigReader.getModuleByString(featureName).getString("Uebersicht1"));
		// origData points at the same sorted array, so filtering always starts from the full set.
		origData = items;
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
		return 0;
	}

	@Override
    public Filter getFilter(){


        class ArrayListFilter extends Filter {
		        
		    @Override
		    protected FilterResults performFiltering(CharSequence sequence) {
		        // The query is lowercased and compared with the lowercased field value, so
		        // matching ignores case; for example "ber" matches "Berlin".
		        sequence = sequence.toString().toLowerCase();
		         FilterResults result = new FilterResults();
		         if(sequence.toString().length() > 0)
		         {
		             JsonArray arrayList = new JsonArray();
		             for(JsonElement item:origData)
		             {
		            	 if(item.getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString().toLowerCase().contains(sequence)){
		                     arrayList.add(item);
		            	 }
		             }
		             result.values = arrayList;
		             result.count = arrayList.size();
		         }
		         else
		         {
		             // An empty query gives back the full sorted set instead of an empty result.
		             result.values = origData;
		             result.count = origData.size();
		             requeryTable(true);
		         }
		         return result;
		    }
		
		    @Override
		    protected void publishResults(CharSequence constraint, FilterResults results) {
		
		         // Filter output is stored in items; reinit sets items back to origData.
		         items = (JsonArray)results.values;
		         requeryTable(true);
		         notifyDataSetChanged();
		
		    }
		}

        ArrayListFilter af = new ArrayListFilter();
        return (Filter) af;           
    }

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ViewHolder holder;
		
	    if (view == null) {
	        view = LayoutInflater.from(App.getInstance()).inflate(R.layout.fragment_branches_indexlist_rowlayout, parent, false);
	        holder = new ViewHolder();
	        holder.textView = (TextView) view.findViewById(R.id.mainText);
	        holder.textView2 = (TextView) view.findViewById(R.id.subText);
	        holder.header = (LinearLayout) view.findViewById(R.id.section);
	        
	        view.setTag(holder);

            // The arrow is found and tinted only when a new row is inflated; recycled rows keep
            // the tint they already have, with the accessory color applied using MULTIPLY.
            arrowImage = (ImageView) view.findViewById(R.id.image1);
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
	    } else {
	        holder = (ViewHolder) view.getTag();
	    }
	
	    App.getInstance().processTableItemsTextColor(view);
	    
	    String mainText = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString("Uebersicht1"), "");
        holder.textView.setText(mainText);
        String subText = JsonUtils.getString(items.get(position).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString("Uebersicht2"), "");
        holder.textView2.setText(subText);
        
	    
	    //Section
	    char c = mainText.isEmpty() ? ' ' : mainText.toUpperCase().charAt(0);
	    if(position == 0){
	    	setSection(holder.header, mainText);
	    	holder.header.setVisibility(View.VISIBLE);
	    }else{
		    String preLabel = JsonUtils.getString(items.get(position - 1).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString("Uebersicht1"), "");
		    char preC = preLabel.isEmpty() ? ' ' : preLabel.toUpperCase().charAt(0);		        
		    if ( c != preC) {
		    	setSection(holder.header, mainText);
		        holder.header.setVisibility(View.VISIBLE);
		        
		    } else {
		    	holder.header.setVisibility(View.GONE);		        
		    }
	    }
	    
	    // A new listener is set on every bind, so a recycled view always opens the record at its
	    // current position.
	    view.setOnClickListener(getOnclickListener(position));
		    
		return view;
	}
	
	public static class ViewHolder {
		public LinearLayout header;
        public TextView textView;
        public TextView textView2;
    }
	
	private View.OnClickListener getOnclickListener(final int pos) {
		return new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				Intent articleDetail = new Intent(App.getInstance(), BranchesDetailActivity.class);
				articleDetail.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			    // The record is looked up in items when the row is tapped, so after filtering the
			    // position refers to the filtered array.
			    articleDetail.putExtra("ARTICLEGUID", items.get(pos).getAsJsonObject().get("ArticleGuid").getAsString());
			    articleDetail.putExtra("CALLER_FEATURENAME", featureName);
				App.getInstance().startActivity(articleDetail);
			}
		};
	}
	
	private void setSection(LinearLayout header, String label) {
		header.setBackgroundColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionBackgroundColor"));
		    TextView text = (TextView) header.findViewById(R.id.sectionTextView);
		    text.setTextColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionFontColor"));

		    // Only the uppercased first character is shown, and an empty label gives an empty
		    // header.
		    text.setText(label.isEmpty() ? "" : label.substring(0, 1).toUpperCase());
    }

	@Override
	public Object[] getSections() {	
		return null;
	}

	@Override
	public int getPositionForSection(int section) {
        // section is compared as a character code against each row's uppercased first letter. For
        // example, section 66 ('B') returns the index of the first row starting with B or b, and
        // -1 if there is none.
        for (int i = 0; i < items.size(); i++) {
            String l = JsonUtils.getString(items.get(i).getAsJsonObject(), PEConfigReader.getModuleByString(featureName).getString("Uebersicht1"), "");
            char firstChar = l.isEmpty() ? ' ' : l.toUpperCase().charAt(0);
            if (firstChar == section) {
                return i;
            }
        }
        return -1;
    }	

	@Override
	public int getSectionForPosition(int position) {
		// Every position reports section 0.
		return 0;
	}
	
    public void reinit()
    {
        // This puts back the full sorted set, dropping any earlier filter result.
        items = origData;
    }
	


    /**
     * Apart from writing a log line, this has no effect on items.
     */
    public void requeryTable(boolean useCurrentVals){
    	Logger.Log("RequeryTable");
    	
    }

}
