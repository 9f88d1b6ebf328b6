/*
 * Binds each ChatMessage2 to a list row and places its bubble and timestamp on the left or right.
 * The constructor reads the screen width once, and getView uses it for the margin on the side away
 * from the bubble. Rows are reused through a ChatViewHolder stored as the view tag, so every
 * layout rule is written on each bind. Rows report themselves as disabled, so they cannot be
 * clicked or selected.
 */
package de.rennotia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import java.util.List;

/**
 * Adapter backed by a list of chat messages for one chat. Messages from the
 * user and to the user are aligned to opposite sides of the screen.
 */
public final class ChatAdapter extends BaseItemAdapter<ChatMessage2> {

	/**
	 * Width of the default display in pixels, read once in the constructor and not updated later;
	 * getView uses 20% of it as the bubble's side margin.
	 */
	protected int screenWidth;

	/**
	 * The context must be an Activity, because it is cast to read the window metrics; any other
	 * Context throws ClassCastException here.
	 */
	public ChatAdapter(Context context, int textViewResourceId, List<ChatMessage2> messages) {
         super (context, textViewResourceId, messages);
         final DisplayMetrics metrics = new DisplayMetrics();
         ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
         screenWidth = metrics.widthPixels;
     }

    /**
     * Returning false for every position disables each row, so the list shows no selection or
     * click feedback.
     */
    @Override
    public final boolean isEnabled(int position) {
        return false;
    }
    
    @Override
	public final View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		ChatViewHolder holder;
		ChatMessage2 rowItem;
		
		// A reused row already carries its holder as its tag; only a freshly inflated row needs
		// its child views looked up.
		if (view == null) {
			holder = new ChatViewHolder();

			view = inflater.inflate(R.layout.hy__listviewitem_message, null);
			
			holder.messageText = (TextView) view.findViewById(R.id.hy__listviewitem_message_text);
			holder.timestampText = (TextView) view.findViewById(R.id.hy__messageitem_timestamp);
			holder.contentView = view.findViewById(R.id.hy__messageitem_msgcontent);

			view.setTag(holder);
		} else {
			holder = (ChatViewHolder) convertView.getTag();
		}
		// Both branches below set every alignment rule, so a reused row does not keep the side
		// chosen for an earlier message.
		rowItem = getItem(position);
		holder.messageText.setText(rowItem.getText());
		holder.timestampText.setText(rowItem.getTimestamp());
		
		RelativeLayout.LayoutParams paramsTimestamp = (RelativeLayout.LayoutParams) holder.timestampText.getLayoutParams();
		RelativeLayout.LayoutParams paramsContentView = (RelativeLayout.LayoutParams) holder.contentView.getLayoutParams();
		
		if (rowItem.getFromUser()) {
			// Example: a 1080 px wide screen gives (int)(1080 * 0.2) = 216 px of right margin, so
			// the left-aligned bubble never reaches the right edge.
			paramsContentView.setMargins(0, 0, (int) (screenWidth * 0.2), 0);
			paramsContentView.addRule(RelativeLayout.BELOW, R.id.hy__messageitem_reltimestamplayout);
			holder.contentView.setBackgroundResource(R.drawable.hy__message_grey);
			paramsContentView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
			// Passing 0 removes the opposite alignment rule; otherwise a row first bound as a
			// right-side message would keep both rules.
			paramsContentView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
			paramsTimestamp.addRule(RelativeLayout.ALIGN_PARENT_LEFT,RelativeLayout.TRUE);
			paramsTimestamp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,0);
		} else {
			paramsContentView.setMargins((int) (screenWidth * 0.2), 0, 0, 0);
			paramsContentView.addRule(RelativeLayout.BELOW, R.id.hy__messageitem_reltimestamplayout);
			holder.contentView.setBackgroundResource(R.drawable.hy__message_green);
			paramsContentView.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			paramsContentView.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
			paramsTimestamp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, 0);
			paramsTimestamp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT,RelativeLayout.TRUE);
		}
		
		// Only the content view's params are set again here; the timestamp params were changed in
		// place on the object the view already holds.
		holder.contentView.setLayoutParams(paramsContentView);

		return view;
	}

	/**
	 * Caches a row's child views so findViewById runs only once per inflated row.
	 */
	static protected final class ChatViewHolder {
		TextView messageText;
		TextView timestampText;
		View contentView;
		Button actionButton;
	}
}
