/*
 * Feeds a list view with the cached indoor-navigation entries of one feature, ordered by that
 * feature's configured ItemTextField. Each row shows that field's text. The first row of each new
 * initial letter also shows a header with the uppercase letter. Tapping a row opens either the
 * details screen or navigation, chosen by the entry's ShouldShowDetailsField, and passes the
 * entry's ArticleGuid and the feature name.
 */
package de.rennemex.mlfbase.features.indoors.adapter;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.indoors.IndoorDetailsActivity;
import de.rennemex.mlfbase.features.indoors.IndoorNavigationActivity;
import de.rennemex.mlfbase.features.indoors.IndoorsActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;

import java.util.Arrays;
import java.util.List;

public class IndoorsOverviewListAdapter extends BaseAdapter implements SectionIndexer {

    private String featureName;
    private JsonArray items;
    /**
     * Accepted spellings of a true flag in shouldShowDetails; the entry's value is lowercased
     * first, so "Ja", "TRUE" or "1" all match, while any other text counts as false.
     */
    private List<String> trueValues = Arrays.asList("true","ja","yes","1");

    /**
     * The declared NoDataException is caught by IndoorsOverviewListFragment, which then leaves the
     * list without an adapter.
     */
    public IndoorsOverviewListAdapter(String featureName) throws NoDataException {
        this.featureName = featureName;
        items = CacheUtil.getFeatureOrNull(Feature.IndoorNavigation, featureName);
        // The cached array is replaced by the result of JsonUtils.sort keyed on ItemTextField;
        // getView compares each row only with its direct predecessor, so headers group correctly
        // only when equal initials sit next to each other.
        items = JsonUtils.sort(items,PEConfigReader.getModuleByString(featureName).getString("ItemTextField"));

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

    /**
     * Holds the arrow of the most recently inflated row only; its tint is applied once at
     * inflation, so recycled rows keep the colour they got then.
     */
    private ImageView arrowImage;

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_indexlistdetails_rowlayout, parent, false);
            holder = new IndoorsOverviewListAdapter.ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);
            holder.header = (LinearLayout) convertView.findViewById(R.id.section);
            convertView.setTag(holder);

            // find elements
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);

            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
        } else {
            holder = (IndoorsOverviewListAdapter.ViewHolder) convertView.getTag();
        }
        // Runs for new and recycled rows alike, so the text colour is reapplied every time a row
        // is bound.
        App.getInstance().processTableItemsTextColor(convertView);

        String label = items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
        if(label == null || label.equals(""))
            holder.textView.setText("");
        else
            holder.textView.setText(label);

        // The first row always gets a header; later rows get one only when their uppercased first
        // letter differs from the previous row's. For "apple", "Avocado", "Banana", headers show
        // at 0 ("A") and 2 ("B"), and row 1 hides its header.
        if (position == 0) {
            setSection(holder.header, label);
            holder.header.setVisibility(View.VISIBLE);
        }
        else {
            String prevLabel = items.get(position - 1).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
            // An empty label maps to the null char, so consecutive empty labels share one section.
            char curChar = label.isEmpty() ? '\0' : label.toUpperCase().charAt(0);
            char prevChar = prevLabel.isEmpty() ? '\0' : prevLabel.toUpperCase().charAt(0);
            if (curChar != prevChar) {
                setSection(holder.header, label);
                holder.header.setVisibility(View.VISIBLE);
            } else {
                // GONE rather than INVISIBLE, so the header takes no space; it must be set
                // explicitly because a recycled row may still show a header from its previous
                // position.
                holder.header.setVisibility(View.GONE);

            }
        }
        convertView.setOnClickListener(getOnclickListener(position));
        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position){
        Class naviClass = IndoorNavigationActivity.class;
        // Falls gewünscht wird zwischen direkter Navigation und dem Details-Screen unterschieden:
        boolean bCheck = shouldShowDetails(position);

        // Only a true-like ShouldShowDetailsField value switches to the details screen; a missing
        // key or any other value keeps direct navigation.
        if(bCheck)
            naviClass= IndoorDetailsActivity.class;



        final Class finalNaviClass = naviClass;
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(App.getInstance(), finalNaviClass);
                // Needed because the activity is started from the application context rather than
                // from an Activity, which Android otherwise rejects.
                intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                intent.putExtra("ARTICLEGUID", items.get(position).getAsJsonObject().get("ArticleGuid").getAsString());
                intent.putExtra("CALLER_FEATURENAME", featureName);
                intent.putExtra("CALLER_CLASSNAME", IndoorsActivity.class.toString());
                App.getInstance().startActivity(intent);
            }
        };
    }

    /**
     * Prüft ob im TableItem ein Parameter steckt, der zu true evaluiert und das Details Fenster aufrufen soll.
     * @param position - Position des Elements in der Tabelle
     * @return - true wenn das Details Fenster aufgerufen werden soll
     * @return - false wenn direkt Navigation gestartet werden soll
     */
    private boolean shouldShowDetails(int position) {
        boolean bDoAnySelection = false;
        if(items!= null && !items.isJsonNull()){
            String keyTocheck = PEConfigReader.getModuleByString(featureName).getString("ShouldShowDetailsField");
            JsonElement jE = items.get(position).getAsJsonObject().get(keyTocheck);
            if(jE != null&& jE.getAsString() != null && trueValues.contains(jE.getAsString().toLowerCase())){
                bDoAnySelection = true;
            }
        }
        return bDoAnySelection;
    }

    private void setSection(LinearLayout layout, String title) {
        int backgroundcolor = PEConfigReader.getAppModule().getColorAsInt("ListSectionBackgroundColor");
        layout.setBackgroundColor(backgroundcolor);
        TextView tv = ((TextView) layout.findViewById(R.id.sectionTextView));
        tv.setTextColor(PEConfigReader.getAppModule().getColorAsInt("ListSectionFontColor"));
        // Header text is just the uppercased first character, e.g. "avocado" gives "A"; an empty
        // title leaves it blank.
        tv.setText(title.isEmpty() ? "" : title.substring(0, 1).toUpperCase());
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public int getPositionForSection(int sectionIndex) {
        // Linear scan that compares sectionIndex as a character code: 66 ('B') returns the first
        // row whose label starts with "B" or "b", and -1 means no row matches.
        for (int position = 0; position < items.size(); position++) {
            String name = items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString();
            char firstChar = name.isEmpty() ? '\0' : name.toUpperCase().charAt(0);
            if (firstChar == sectionIndex)
                return position;
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        return 0;
    }

    /**
     * Stored on each row view via setTag so getView can rebind the header and main text without
     * new lookups.
     */
    public static class ViewHolder {
        public LinearLayout header;
        public TextView textView;
    }
}
