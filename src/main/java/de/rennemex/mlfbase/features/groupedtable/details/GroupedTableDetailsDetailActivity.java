/*
 * Shows one article of a grouped-table details feature. It reads the cached JSON for the feature
 * named by CALLER_FEATURENAME and picks the article at SELECTEDINDEX, which defaults to 0. It
 * fills the title, HTML body, image, image caption and sponsor line from fields named in the
 * module config. The body comes from processDetailText, which joins the configured fields. The
 * image loads asynchronously and its caption is set only once the image arrives, and onStart
 * depends on item having been set in onCreate.
 */
package de.rennemex.mlfbase.features.groupedtable.details;

import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.text.util.Linkify;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.BaseActivity;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.ScreenHelper;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.regex.Pattern;

public class GroupedTableDetailsDetailActivity extends BaseActivity
{

    private ImageView mainImageView;
    private ImageView sponsorImage;
    private TextView textContent;
    private TextView textTitle;
    private TextView textimagetitle;
    private TextView sponsorText;
    private String featureName;
    /**
     * Kept for the image-loading callback and for onStart's tracking label.
     */
    private JsonObject item;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_index_detail);

        getActionBar().setDisplayHomeAsUpEnabled(true);

        this.featureName = getIntent().getStringExtra("CALLER_FEATURENAME");

        setTitle(PEConfigReader.getModuleByString(featureName).getString("Title"));

        textTitle = (TextView) findViewById(R.id.textMaintitle);
        mainImageView = (ImageView) findViewById(R.id.imageView);
        textContent = (TextView) findViewById(R.id.textView);
        textimagetitle = (TextView) findViewById(R.id.textImageTitle);
        sponsorText = (TextView) findViewById(R.id.sponsorText);
        sponsorImage = (ImageView) findViewById(R.id.imageSponsorIcon);

        // Takes the first cache row for this feature; get(0) throws when no row exists, and
        // nothing here catches it.
        CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder().where(CacheModelDao.Properties.FeatureType.eq(Feature.GroupedTable_Details.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);
        JsonArray items = new JsonParser().parse(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
        // SELECTEDINDEX indexes the unfiltered articles array and defaults to 0.
        JsonObject itemForSelectedIndex = items.get(getIntent().getIntExtra("SELECTEDINDEX", 0)).getAsJsonObject();

        item = itemForSelectedIndex;

        textTitle.setText(itemForSelectedIndex.get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());

        // The body is shown only when the joined text is non-empty; otherwise the text view keeps
        // its layout default.
        if (processDetailText(featureName,itemForSelectedIndex) != null && !processDetailText(featureName,itemForSelectedIndex).isEmpty())
        {
            // LinkMovementMethod makes the URL spans produced by Html.fromHtml respond to taps.
            textContent.setMovementMethod(LinkMovementMethod.getInstance());
            textContent.setText(Html.fromHtml(processDetailText(featureName,itemForSelectedIndex)));
            Pattern linkPattern = Pattern.compile("(?i)<a([^>]+)>(.+?)</a>");
            Linkify.addLinks(textContent, linkPattern, "http://");
        }

        // The image of the shown article itself. An empty string means no image.
        String image = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.GroupedTable_Details, featureName, item, item.get("ArticleGuid").getAsString());
        if (!image.equals(""))
        {
            PEImageLoader.getInstance().displayImage(image, mainImageView, new ImageLoadingListener()
            {
                @Override
                public void onLoadingStarted(String s, View view)
                {

                }

                @Override
                public void onLoadingFailed(String s, View view, FailReason failReason)
                {
                    // On failure, both the image and its caption are hidden.
                    mainImageView.setVisibility(View.GONE);
                    textimagetitle.setVisibility(View.GONE);
                }

                @Override
                public void onLoadingComplete(String s, View view, Bitmap bitmap)
                {

                    // The caption is set only when the configured DetailsImageText field is
                    // present and non-empty.
                    if (item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")) != null && !item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString().isEmpty())
                    {
                        textimagetitle.setText(item.get(PEConfigReader.getModuleByString(featureName).getString("DetailsImageText")).getAsString());
                    }
                    // A non-positive width leaves the layout width unchanged.
                    int width = ScreenHelper.getPortraitImageWidth(bitmap);
                    if (width > 0)
                        mainImageView.getLayoutParams().width = width;
                }

                @Override
                public void onLoadingCancelled(String s, View view)
                {

                }
            });
        }
        else
        {
            mainImageView.setVisibility(View.GONE);
        }

        // Sponsor text and icon come from the module config, not the article, and an empty value
        // hides the view.
        if (!PEConfigReader.getModuleByString(featureName).getString("SponsorText").isEmpty())
            sponsorText.setText(PEConfigReader.getModuleByString(featureName).getString("SponsorText"));
        else sponsorText.setVisibility(View.GONE);

        // The icon name loses ".png" and is resolved to a drawable id, so "logo.png" loads the
        // resource "logo"; getIdentifier gives 0 when no such drawable exists.
        if (!PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").isEmpty())
            ImageLoader.getInstance().displayImage("drawable://" + getResources().getIdentifier(PEConfigReader.getModuleByString(featureName).getString("SponsorIcon").replace(".png", ""), "drawable", getPackageName()), sponsorImage);
        else sponsorImage.setVisibility(View.GONE);
    }

    @Override
    protected void onStart()
    {
        super.onStart();
        // Tracked on every display, and the label includes the article's ArticleNumber.
        GA.trackView(PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics"),
                PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics") + MLFGaIntStrings.GroupedTableDetailsDetailScreenSuffix,
                PEConfigReader.getModuleByString(featureName).getString("Title") + MLFGaIntStrings.GroupedTableDetailsDetailScreenSuffix + "-" + item.get("ArticleNumber").getAsString());

    }

    /**
     * Joins the article fields listed in the comma-separated DetailsTextFields config. An empty
     * split result occurs only when the config holds nothing but commas.
     */
    private String processDetailText(String featureName,JsonObject item)
    {
        String retVal = "";
        String[] items = PEConfigReader.getModuleByString(featureName).getString("DetailsTextFields").split(",");
        if (items.length == 0)
        {
            return "";
        }
        if (items.length == 1)
        {
            // With a single field, a missing or null field gives an empty text.
            return item.has(items[0]) && !item.get(items[0]).isJsonNull() ? item.get(items[0]).getAsString() : "";
        }
        if (items.length > 1)
        {
            if (item.has(items[0]) && !item.get(items[0]).isJsonNull())
            {
                retVal = item.get(items[0]).getAsString();
            } else
            {
                retVal = null;
            }
            // Null is turned into "" so that appending later fields does not produce the text
            // "null".
            if (retVal == null)
            {
                retVal = "";
            }
            for (int i = 1; i < items.length; i++)
            {
                // Later fields are appended with no separator, and missing or JSON-null ones are
                // skipped. With "Intro,Body,Extra", Intro "Hello ", Body "world" and Extra
                // missing, the result is "Hello world".
                if (items[i] != null && item.has(items[i]) && !item.get(items[i]).isJsonNull())
                    retVal = retVal + item.get(items[i]).getAsString();
            }
            return retVal;

        }
        return "";
    }
}
