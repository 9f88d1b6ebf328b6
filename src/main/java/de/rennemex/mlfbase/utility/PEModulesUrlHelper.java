package de.rennemex.mlfbase.utility;

import android.net.Uri;
import android.text.TextUtils;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.PEApiURLCategory;

/**
 * Builds the PE service URLs from the service addresses of the config:
 * <ul>
 * <li>image: {ImageService}?ImageId={id}&Width={w}&Height={h} ("&" instead of "?" when the
 * service address already has a query)</li>
 * <li>poster: the PosterService template with its "%@" placeholders filled, e.g.
 * {PosterService}=".../Poster?ArticleGuid=%@&PatternName=%@&WindowHeight=%@&WindowWidth=%@&Token=%@"
 * gives ArticleGuid={guid}, PatternName={Vorlage}, both window sizes DisplayWidth*2 and the
 * token, as BarcodePosterScanBarcodeActivity fills the same template</li>
 * <li>article lookup: {ArticleService}/GetArticle?AppName={APIKey}&ArticleGuid={guid}&ArticleNumber={number}&Ean={ean}
 * (absent values stay empty), answered by {"Article":{...}}</li>
 * </ul>
 */
public class PEModulesUrlHelper {

    static final String POSTER_SERVICE_TOKEN = "YOUR_POSTER_SERVICE_TOKEN";

    /**
     * Returns null when the service address or the image id is empty.
     */
    public static String getImageUrlForPEImageService(String imageService, String imageId, int width, int height) {
        if (TextUtils.isEmpty(imageService) || TextUtils.isEmpty(imageId)) {
            return null;
        }
        return imageService + (imageService.contains("?") ? "&" : "?") + "ImageId=" + Uri.encode(imageId)
                + "&Width=" + width + "&Height=" + height;
    }

    /**
     * Returns "" when the template or the article GUID is empty.
     */
    public static String getImageUrlForPEPosterService(String posterService, String articleGuid, String vorlage) {
        if (TextUtils.isEmpty(posterService) || TextUtils.isEmpty(articleGuid)) {
            return "";
        }
        int windowSize = App.getInstance().DisplayWidth * 2;
        return posterService.replace("ArticleGuid=%@", "ArticleGuid=" + articleGuid)
                .replace("PatternName=%@", "PatternName=" + vorlage)
                .replace("WindowHeight=%@", "WindowHeight=" + windowSize)
                .replace("WindowWidth=%@", "WindowWidth=" + windowSize)
                .replace("Token=%@", "Token=" + POSTER_SERVICE_TOKEN);
    }

    /**
     * The query of an image URL (the part after "?"), which the Azure image API keys its hashes by.
     */
    public static String getQueryFromPEImageServiceUrl(String url) {
        int start = url.indexOf('?');
        return start < 0 ? url : url.substring(start + 1);
    }

    public static String GetArticle(String articleService, String articleGuid, String articleNumber, String ean) {
        return articleService + "/" + PEApiURLCategory.GetArticle.name()
                + "?AppName=" + encode(App.getInstance().APIKey)
                + "&ArticleGuid=" + encode(articleGuid)
                + "&ArticleNumber=" + encode(articleNumber)
                + "&Ean=" + encode(ean);
    }

    static String encode(String value) {
        return value == null ? "" : Uri.encode(value);
    }
}
