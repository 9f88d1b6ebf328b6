package de.rennemex.mlfbase.utility;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.LightingColorFilter;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.types.Feature;

public class DrawableUtil {
    /**
     * Zieht sich eine Drawable aus dem Project
     *
     * @param resource die Resource-ID der Drawable
     * @return Drawable
     */
    public static Drawable getDrawable(int resource) {
            return App.getInstance().getResources().getDrawable(resource, App.getInstance().getTheme());
    }

    /**
     * Zieht sich eine Drawable aus dem Project
     *
     * @param resourceStr der Name der Drawable
     * @return Drawable
     */
    public static Drawable getDrawable(String resourceStr) {
        int resource = getDrawableIntByName(resourceStr);
            return App.getInstance().getResources().getDrawable(resource);
    }

    /**
     * Zieht sich den Int der Drawable aus dem Project
     *
     * @param name der Name der Drawable
     * @return int der Drawable
     */
    public static int getDrawableIntByName(String name) {
        return App.getInstance().getResources().getIdentifier(name, "drawable", App.getInstance().getPackageName());
    }

    public static ImageView setImageFromDrawableString(ImageView imageView, String backgroundName) {
        int imageResourceSel = getDrawableIntByName(backgroundName);
        Drawable drawbale = App.getInstance().getResources().getDrawable(imageResourceSel);
        imageView.setBackground(drawbale);
        return imageView;
    }

    public static View setImageFromBitmap(View image, Bitmap bitmap) {
        if(bitmap != null) {
            Drawable drawbale = new BitmapDrawable(App.getInstance().getResources(),bitmap);
            image.setBackground(drawbale);
        }

        return image;
    }

    public static Bitmap getResizedBitmap(Bitmap bmp, int newWidth, int newHeight) {
        if(bmp != null && newWidth != 0 && newHeight != 0){
            bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
        } else {
            bmp = null;
        }
        return bmp;
    }

    public static Bitmap getResizedBitmap(Bitmap bmp, int newWidth) {
        if(bmp != null && bmp.getHeight() != 0){
            float aspect  = (float)bmp.getWidth() / (float)bmp.getHeight();
            int newHeight = Math.round((float)newWidth / aspect);
            bmp = Bitmap.createScaledBitmap(bmp, newWidth, newHeight, false);
        }
        return bmp;
    }

    public static Drawable applyColorFilter(Drawable drawable,int color){
        Drawable clone=drawable.mutate();
        clone.setColorFilter(color, PorterDuff.Mode.SRC_IN);
        return clone;
    }

    /***
     *
     * @param bm the bitmap we want to change the color of
     * @param color the color we want to have
     * @return the new bitmap
     */
    public static Bitmap changeBitmapColor(Bitmap bm, int color) {
        Bitmap resultBitmap = bm.copy(bm.getConfig(),true);
        Paint paint = new Paint();
        ColorFilter filter = new LightingColorFilter(color, 1);
        paint.setColorFilter(filter);
        Canvas canvas = new Canvas(resultBitmap);
        canvas.drawBitmap(resultBitmap, 0, 0, paint);
        return resultBitmap;
    }

    public static MenuItem createMenuItem(MenuItem menuItem, String text){
        SpannableString s = new SpannableString(text);
        s.setSpan(new ForegroundColorSpan(PEConfigReader.getModule(Feature.App).getColorAsInt("NavBarFontColor")), 0, s.length(), 0);
        menuItem.setTitle(s);
        return menuItem;
    }
}
