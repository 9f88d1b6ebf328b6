/*
 * Builds the list of linked articles for one feature from cached JSON. The constructor keeps only
 * articles whose configured package field holds non-blank text, and when the module config names a
 * details article number it opens that article at once and finishes the hosting activity. getView
 * shows each article's configured text field and attaches a click listener that calls openLink.
 * openLink launches an installed app by package name, or else builds a view intent. A PDF URL goes
 * through a storage permission check and PdfOpener, YouTube links open directly, and anything else
 * goes to a Play Store details page.
 */
package de.rennemex.mlfbase.features.groupedtable.app.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.AsyncTask;
import android.support.v4.content.FileProvider;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.gun0912.tedpermission.PermissionListener;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.CheckUtil;
import de.rennemex.mlfbase.utility.FileDownloadHelper;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PermissionUtils;
import de.rennemex.mlfbase.utility.ProgressBarHandler;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

public class GroupedTableAppAdapter extends BaseAdapter {

    /**
     * Held as a Context but always an Activity here, since the constructor and the
     * permission-denied path cast it back to Activity to finish it.
     */
    Context mContext;
    /**
     * Shared by PdfOpener's show and hide and by the permission listener's failure path.
     */
    private ProgressBarHandler progressDialog;
    /**
     * The filtered article array; getView positions and click listeners index into this, not into
     * the raw cached list.
     */
    JsonArray items;
    /**
     * Refers only to the arrow of the most recently inflated row, and is used just to tint that
     * row during inflation.
     */
    private ImageView arrowImage;
    String featureName;

    public GroupedTableAppAdapter(Activity ctx, String featureName) throws NoDataException {
        mContext = ctx;
        progressDialog = new ProgressBarHandler(mContext);

        try {
            this.featureName = featureName;
            // Takes the first cache row for this feature type and name; when there is none, get(0)
            // throws and the outer catch turns that into NoDataException.
            CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
                    .where(CacheModelDao.Properties.FeatureType.eq(Feature.GroupedTable_App.name())).where(CacheModelDao.Properties.FeatureName.eq(featureName)).list().get(0);

            // A value without an "articles" array also throws here and ends as NoDataException.
            items = new JsonParser().parse(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray();
            // Name of the JSON field that holds each article's package name or link.
            String configItem = PEConfigReader.getModuleByString(featureName).getString("AndroidAppPackageField");
            // Using Iterator
            System.out.println("\n==> Iterator Example...");
            Iterator<JsonElement> it = items.iterator();

            // Removal goes through the iterator, so deleting while walking the array is allowed.
            // An article is dropped when the field is blank after trimming, or when reading it
            // throws (field absent, or element not an object). For example, values "com.x", "  "
            // and a missing field leave one item.
            while (it.hasNext()) {
                JsonElement elem = it.next();
                try {
                    JsonObject jso = elem.getAsJsonObject();
                    if (jso.get(configItem).getAsString().trim().equals("")) {
                        it.remove();
                    }
                } catch (Exception e) {
                    it.remove();
                }
            }
            // When a details article number is configured, the matching article is opened
            // immediately and the activity finishes; openLink ignores a null item.
            String detailsArticleNumber = PEConfigReader.getModuleByString(featureName).getString("DetailsArticleNumber");
            if (!TextUtils.isEmpty(detailsArticleNumber))
            {
                JsonObject item = JsonUtils.findItemByArticleNumber(items,detailsArticleNumber);
                openLink(item);
                ((Activity)mContext).finish();
            }


        } catch (Exception e) {
            // Any failure above, including in the deep-link launch, reaches the caller only as
            // NoDataException; the original exception is discarded.
            throw new NoDataException();
        }
    }

    @Override
    public int getCount() {
        return items.size() > 0 ? items.size() : 0;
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
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // Holder and arrow tint are set up only when a row is inflated; recycled rows reuse the
        // holder stored in the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(mContext).inflate(R.layout.activity_groupedtabledetails_rowlayout, parent, false);
            holder = new ViewHolder();
            holder.textView = (TextView) convertView.findViewById(R.id.mainText);

            convertView.setTag(holder);
            arrowImage = (ImageView) convertView.findViewById(R.id.image1);
            // The tint color comes from the App module's ListItemAccessoryColor and is multiplied
            // into the arrow image.
            arrowImage.setColorFilter(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"), PorterDuff.Mode.MULTIPLY);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }


        // Text color is reapplied on every bind, for new and recycled rows alike.
        App.getInstance().processTableItemsTextColor(convertView);
        // Setting "" when the field is missing keeps a recycled row from showing the previous
        // article's text.
        if (items.get(position).getAsJsonObject().has(PEConfigReader.getModuleByString(featureName).getString("ItemTextField"))) {
            holder.textView.setText(items.get(position).getAsJsonObject().get(PEConfigReader.getModuleByString(featureName).getString("ItemTextField")).getAsString());
        } else {
            holder.textView.setText("");
        }


        // The listener is replaced on each bind, so a recycled row opens the article at its
        // current position.
        convertView.setOnClickListener(getOnclickListener(position));

        return convertView;
    }

    private View.OnClickListener getOnclickListener(final int position) {
        return new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                openLink(items.get(position).getAsJsonObject());
            }
        };
    }

    /**
     * Reads the configured package field from the article; a missing or empty value makes the
     * method do nothing.
     */
    private void openLink(JsonObject item) {
        if (item != null) {
            final String tableLink;
            if (item.has(PEConfigReader.getModuleByString(featureName).getString("AndroidAppPackageField"))) {
                tableLink = item.get(PEConfigReader.getModuleByString(featureName).getString("AndroidAppPackageField")).getAsString();
            } else {
                tableLink = "";
            }

            if (!TextUtils.isEmpty(tableLink)) {


                // check if app is installed -- if yes, open it directly.
                Intent intent = mContext.getPackageManager().getLaunchIntentForPackage(tableLink);
                // The value is first tried as a package name; a launch intent exists only for an
                // installed, launchable package.
                if (intent != null) {
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                } else {

                    // otherwise open it via an external view intent.
                    String lowerCaseUrl = tableLink.toLowerCase();

                    try {
                        // PDFs are downloaded and opened locally if possible, otherwise shown via the Google Docs viewer
                        if (lowerCaseUrl.startsWith("http") && lowerCaseUrl.endsWith(".pdf")) {
                            // With a PDF viewer available, the download needs write storage
                            // permission, so the listener starts PdfOpener only once permission is
                            // granted.
                            if (CheckUtil.canDisplayPdf(mContext)) {
                                PermissionListener permissionlistener = new PermissionListener() {
                                    @Override
                                    public void onPermissionGranted() {
                                        try {
                                            PdfOpener pdfOpener = new PdfOpener(tableLink);
                                            pdfOpener.execute();
                                        } catch (Exception e) {
                                            progressDialog.hide();
                                            e.printStackTrace();
                                        }
                                    }


                                    @Override
                                    public void onPermissionDenied(ArrayList<String> deniedPermissions) {
                                        Toast.makeText(mContext, R.string.permissions_denied_toast_text, Toast.LENGTH_SHORT).show();
                                        ((Activity) mContext).finish();
                                    }
                                };
                                PermissionUtils.checkWriteExternalStoragePermission(mContext, permissionlistener);

                                // The intent is still null here, so returning skips the shared
                                // start below; the PDF path starts its own activity.
                                return;
                            } else {
                                // Without a PDF viewer, the URL is encoded into the Docs viewer
                                // query so characters such as & stay inside the url parameter.
                                intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(tableLink)));
                            }
                        } else if (lowerCaseUrl.contains("www.youtube.com")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse(tableLink));
                        } else {
                            // otherwise search on play market
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + tableLink));
                        }

                    } catch (Exception e) {
                        // If building an intent throws, only a value that is neither a PDF nor a
                        // YouTube link falls back to the web Play Store details page.
                        if (!lowerCaseUrl.endsWith(".pdf") && !lowerCaseUrl.contains("www.youtube.com")) {
                            intent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://play.google.com/store/apps/details?id=" + tableLink));
                        }
                    }
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    mContext.startActivity(intent);
                }
            }


        }
    }

    /**
     * Runs on PdfOpener's background thread. A null or missing file throws, so PdfOpener falls
     * back to the Docs viewer.
     */
    private void tryDownloadingAndOpenPDF(String url) {
        FileDownloadHelper helper = new FileDownloadHelper();
        File file = helper.tryDownloadingPDF(mContext, url);
        if (file != null && file.exists()) {
            // The viewer reads the file through the app's FileProvider.
            Intent intent = new Intent(Intent.ACTION_VIEW, FileProvider.getUriForFile(mContext, mContext.getPackageName() + ".fileprovider", file));
            // The read grant lets the receiving viewer open the FileProvider content URI.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            mContext.startActivity(intent);
        } else {
            throw new IllegalStateException("PDF file could not be downloaded");
        }
    }

    /**
     * Indexes the static list in PEConfigReader, not this adapter's articles.
     */
    public String getTag(int position) {
        return PEConfigReader.firstLevelModulesWithTableIcons.get(position);
    }

    /**
     * Caches the row's text view so recycled rows skip the view lookup.
     */
    public static class ViewHolder {
        public TextView textView;
    }


    /**
     * Order of calls: onPreExecute shows the progress bar on the UI thread, doInBackground
     * downloads and starts the viewer, and onPostExecute hides the progress bar and opens the Docs
     * viewer when the result is false.
     */
    private class PdfOpener extends AsyncTask<Void, Integer, Boolean> {

        private String url;

        public PdfOpener(String url) {
            this.url = url;
        }

        @Override
        protected Boolean doInBackground(Void... voids) {
            try {
                // Any exception, including the IllegalStateException for a missing file, maps to
                // false.
                tryDownloadingAndOpenPDF(url);
                return true;
            } catch (Exception e) {
                return false;
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            progressDialog.show();
        }


        @Override
        protected void onPostExecute(Boolean result) {
            progressDialog.hide();
            if (!result) {
                // Uses the same encoded Docs viewer URL that openLink builds when no PDF viewer is
                // present.
                Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://docs.google.com/gview?embedded=true&url=" + Uri.encode(url)));
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                mContext.startActivity(intent);
            }
        }
    }
}
