/*
 * Shows one indoor-navigation item's details. onCreate reads the caller feature name, article guid
 * and destination coordinate from the intent, then looks up the item in the cached feature data.
 * It fills the title, the HTML detail text and the image, and closes the screen if the guid lookup
 * yields no item. The action bar item forwards feature name, guid and coordinate to
 * IndoorNavigationActivity, and back starts IndoorsActivity. Which JSON fields are displayed is
 * decided by the feature's config module.
 */
package de.rennemex.mlfbase.features.indoors;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ImageView;
import android.widget.TextView;

import com.norlavik.shared.Coordinate;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CacheUtil;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.StringUtils;
import de.rennemex.mlfbase.utility.google_analytics.LoadImageUtil;

import java.util.regex.Pattern;

public class IndoorDetailsActivity extends BaseActivity {

    private JsonObject item;
    private String featureName;
    private Coordinate destPosition;

    private TextView textTitle;
    private TextView textContent;
    private ImageView mainImageView;
    private LoadImageUtil loadImageUtil;
    private TextView textimagetitle;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_indoors_details);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        featureName = getIntent().getStringExtra("CALLER_FEATURENAME");
        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        this.textTitle = (TextView) findViewById(R.id.textMaintitle);
        this.mainImageView = (ImageView) findViewById(R.id.imageView);
        this.textContent = (TextView) findViewById(R.id.textView);
        this.textimagetitle = (TextView) findViewById(R.id.textImageTitle);

        // The coordinate is not displayed here; it is only handed on when navigation starts.
        destPosition = (Coordinate)getIntent().getExtras().getSerializable("COORDINATE");

        JsonArray items = CacheUtil.getFeatureOrNull(Feature.IndoorNavigation, featureName);
        // A null cache result is replaced by an empty array so the lookup still runs. The
        // has-check below then catches a result without ArticleGuid.
        item = JsonUtils.findItemByArticleGuid(items == null ? new JsonArray() : items, getIntent().getStringExtra("ARTICLEGUID"));
        // Returning right after finish keeps the rest of setup from reading fields of a missing
        // item.
        if(!item.has("ArticleGuid")) {
            finish();
            return;
        }

        textTitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());

        // Detail text is set only when it is non-empty. It is rendered as HTML, and
        // LinkMovementMethod makes its links clickable.
        if(processDetailText(featureName, item)!=null&&!processDetailText(featureName, item).isEmpty()){
            //set Textlinks selectable
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(Html.fromHtml(processDetailText(featureName, item)));

            Pattern linkPattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, linkPattern, "http://");
        }

        loadImageUtil = new LoadImageUtil();


        // The caption field is named by "DetailsImageText". imageText stays null when the item
        // lacks that field.
        String detailsImageTextField = PEConfigReader.getModuleByString(featureName).getString("DetailsImageText");
        String imageText = null;
        if(item.has(detailsImageTextField))
            imageText = item.get(detailsImageTextField).getAsString();

        String imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.IndoorNavigation, featureName, item, getIntent().getStringExtra("ARTICLEGUID"));
        loadImageUtil.loadImage(imageUrl, mainImageView, textimagetitle, imageText);
    }

    /**
     * Joins the values of the comma-separated config fields with "<br>". For "Desc,Floor" the
     * result is the Desc value + "<br>" + the Floor value. The first field falls back to "". Later
     * fields are skipped when they are absent or JSON null. Names are not trimmed, so " Floor"
     * looks up a key that starts with a space.
     */
    private String processDetailText(String featureName, JsonObject item) {

        String[] detailsFields = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields").split(",");

        if(detailsFields.length == 0) {

            return "";
        } else if (detailsFields.length == 1) {

            return JsonUtils.getString(item, detailsFields[0], "");

        } else if(detailsFields.length > 1)  {

            String txt = JsonUtils.getString(item, detailsFields[0], "");

            for(int i = 1; i < detailsFields.length; i++) {

                if (detailsFields[i] != null && item.has(detailsFields[i]) && !item.get(detailsFields[i]).isJsonNull()) {

                    // The separator is added before each later value, so there is never a trailing
                    // "<br>". If the first field is empty, the text starts with "<br>".
                    String mainstring = txt + "<br>";
                    txt = mainstring + item.get(detailsFields[i]).getAsString();
                }
            }
            return txt;
        }
        return "";
    }



    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.indoors_details, menu);
        App.changeColorOfItem(menu.findItem(R.id.action_indoors_details));
        // A missing title becomes an empty string rather than null.
        String startnavtitle = StringUtils.emptyIfNull(PEConfigReader.getModuleByString(featureName).getString("StartNavigationTitle"));
        menu.findItem(R.id.action_indoors_details).setTitle(startnavtitle);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem mItem) {
        // Handle item selection
        boolean result;
        switch (mItem.getItemId()) {
            case R.id.action_indoors_details:

                this.startIndoorNavigationActivity();
                result = true;
                break;
            default:
                result = super.onOptionsItemSelected(mItem);
        }
        return result;
    }

    @Override
    public void onBackPressed() {
        // super is not called, so back never finishes this screen by itself. It always opens
        // IndoorsActivity with this feature name instead.
        this.StartIndoorsActivity();
    }

    private void StartIndoorsActivity() {

        Intent i = new Intent(App.getInstance(), IndoorsActivity.class);
        i.putExtra("CALLER_FEATURENAME", featureName);
        // The class's toString() gives "class " followed by the fully qualified name, and that
        // whole string is what the receiver gets.
        i.putExtra("CALLER_CLASSNAME", IndoorDetailsActivity.class.toString());
        this.startActivity(i);
    }

    private void startIndoorNavigationActivity() {

        Intent i = new Intent(App.getInstance(),IndoorNavigationActivity.class);
        i.putExtra("CALLER_FEATURENAME", featureName);
        i.putExtra("CALLER_CLASSNAME", IndoorDetailsActivity.class.toString());
        i.putExtra("ARTICLEGUID", getIntent().getStringExtra("ARTICLEGUID"));
        i.putExtra("COORDINATE",destPosition);
        this.startActivity(i);
    }
}
