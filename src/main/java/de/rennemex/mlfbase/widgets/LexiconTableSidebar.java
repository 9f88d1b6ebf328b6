package de.rennemex.mlfbase.widgets;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.PEConfigReader;

/**
 * The letter index beside a list: touching a letter scrolls the list to its first row starting
 * with it. The list's adapter is a SectionIndexer that takes the letter's character code as
 * the section.
 */
public class LexiconTableSidebar extends View {
    private static final char[] LETTERS = "ABCDEFGHIJKLMNOPQRSTUVWXYZ".toCharArray();

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private ListView listView;
    /** Height in pixels left free for the list's filter, which the letters do not use. */
    private int filterHeight = 0;

    public LexiconTableSidebar(Context context) {
        super(context);
        init();
    }

    public LexiconTableSidebar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public LexiconTableSidebar(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setColor(PEConfigReader.getModule(Feature.App).getColorAsInt("ListItemAccessoryColor"));
    }

    public void setListView(ListView listView) {
        this.listView = listView;
    }

    /**
     * Shrinks the letters so that they leave filterHeight pixels of the sidebar free.
     */
    public void adjustLetterSizeToFilter(int filterHeight) {
        this.filterHeight = filterHeight;
        invalidate();
    }

    private float letterHeight() {
        return Math.max(0, getHeight() - filterHeight) / (float) LETTERS.length;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float letterHeight = letterHeight();
        paint.setTextSize(Math.min(letterHeight, getWidth()) * 0.8f);
        for (int i = 0; i < LETTERS.length; i++) {
            canvas.drawText(String.valueOf(LETTERS[i]), getWidth() / 2f, letterHeight * (i + 1), paint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float letterHeight = letterHeight();
        if (listView == null || letterHeight <= 0) {
            return true;
        }
        int index = Math.max(0, Math.min(LETTERS.length - 1, (int) (event.getY() / letterHeight)));
        ListAdapter adapter = listView.getAdapter();
        if (adapter instanceof HeaderViewListAdapter) {
            adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
        }
        if (adapter instanceof SectionIndexer) {
            int position = ((SectionIndexer) adapter).getPositionForSection(LETTERS[index]);
            if (position != -1) {
                listView.setSelection(position + listView.getHeaderViewsCount());
            }
        }
        return true;
    }
}
