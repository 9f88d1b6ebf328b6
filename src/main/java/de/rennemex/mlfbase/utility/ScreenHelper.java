/*
 * Computes display sizes for images and converts between pixels and dp, using either the passed
 * display metrics or the app's scale factor.
 */
package de.rennemex.mlfbase.utility;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.util.DisplayMetrics;

import de.rennemex.mlfbase.App;

public class ScreenHelper {
    // defines the minimum aspect ratio for an image to be treated as a landscape image
    private static final float MIN_LANDSCAPE_ASPECT_RATIO = 1.1f;
    /**
     * Density factors relative to mdpi; of these, only the hdpi value is read in this file.
     */
    public class ScreenDensity {
        public static final float SCREEN_DENSITY_MDPI = 1.0f;
        public static final float SCREEN_DENSITY_HDPI = 1.5f;
        public static final float SCREEN_DENSITY_XHDPI = 2.0f;
        public static final float SCREEN_DENSITY_XXHDPI = 3.0f;
        public static final float SCREEN_DENSITY_XXXHDPI = 4.0f;
    }

    public static int getPortraitImageWidth(Bitmap image)
    {
        Resources resources = App.getInstance().getResources();
        DisplayMetrics displayMetrics = resources.getDisplayMetrics();
        return calculatePortraitImageWidth(displayMetrics, image);
    }

    /**
     * Returns 0 for a null image, a zero height, or an image at least 1.1 times as wide as it is
     * high; otherwise three quarters of a base width scaled by the image's aspect ratio. The base
     * is the display height converted to dp, lowered to the image width at densities up to hdpi.
     * Example: a 600x800 image on a display 1920 px high at density 3 gives a 640 dp base, so 0.75
     * * 640 * 0.75 = 360.
     */
    private static int calculatePortraitImageWidth(DisplayMetrics displayMetrics, Bitmap image)
    {
        if (image != null)
        {
            int imageWidth = image.getWidth();
            int imageHeight =  image.getHeight();
            if (imageHeight != 0 && imageWidth < imageHeight * MIN_LANDSCAPE_ASPECT_RATIO) {
                int screenWidth = convertPixelsToDp(displayMetrics.heightPixels, displayMetrics.density);
                if (screenWidth > imageWidth && displayMetrics.density <= ScreenDensity.SCREEN_DENSITY_HDPI)
                    // use imageWidth instead of screenWidth for mdpi and hdpi screens
                    screenWidth = imageWidth;

                // use three quarters of the available width
                float aspectRatio = (float) imageWidth / imageHeight;
                return (int) (0.75 * screenWidth * aspectRatio);
            }
        }
        return 0;
    }

    /**
     * The cast truncates toward zero, e.g. 1000 px at density 1.5 gives 666.
     */
    private static int convertPixelsToDp(int pixel, float density) {
        return (int) ((pixel) / (density));
    }

    /**
     * Uses the app-wide scale rather than any passed metrics, and the result is truncated.
     */
    public static int dpFromPx(final float px){
        return (int) (px / App.getInstance().scale);
    }

    /**
     * Example: 10.7 dp at scale 1.5 is 16.05, truncated to 16 px.
     */
    public static int pxFromDp(final float dp){
        return (int) (dp * App.getInstance().scale);
    }
}
