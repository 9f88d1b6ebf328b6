package de.rennotia.android.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

/**
 * ImageView that uses the whole available width and keeps the aspect ratio of its drawable. No padding is added.
 */
public class AspectRatioWholeWidthImageView extends ImageView {
    @SuppressWarnings("unused")
	private AspectRatioWholeWidthImageView(Context context) {
        super(context);
    }

    public AspectRatioWholeWidthImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public AspectRatioWholeWidthImageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }
    
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
    	final Drawable d = this.getDrawable();
    	
    	// Without a drawable the view measures 0x0. The height spec is never consulted; height
    	// follows only from the width and the drawable's ratio.
    	int useDimWidth = 0;
    	int useDimHeight = 0;

        if (d != null) {
            // exactly the available width
        	useDimWidth = MeasureSpec.getSize(widthMeasureSpec);
            // Integer division truncates. With 720 px available the width stays 720; a 400x200
            // drawable then gives a height of 720 * 200 / 400 = 360.
            useDimHeight = useDimWidth * d.getIntrinsicHeight() / d.getIntrinsicWidth();
        }
        setMeasuredDimension(useDimWidth, useDimHeight);
    }
}
