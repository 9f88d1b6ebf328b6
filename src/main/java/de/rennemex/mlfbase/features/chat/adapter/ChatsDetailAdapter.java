/*
 * Binds chat messages to bubble rows, choosing side, background and text alignment from
 * ChatMessage.isMe. Rows are recycled without a holder, so getView looks up its views and resets
 * every side-dependent setting on each bind. add appends to the shared list and leaves redrawing
 * to the caller.
 */
package de.rennemex.mlfbase.features.chat.adapter;

import android.app.Activity;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;

import java.util.List;

/**
 * The messages of one chat as bubbles: the user's own on the right, the partner's on the left,
 * each with its text and date.
 */
public class ChatsDetailAdapter extends BaseAdapter {

	private final List<ChatMessage> messages;
	/**
	 * Used only to get the inflater for new rows.
	 */
	private final Activity context;

	public ChatsDetailAdapter(Activity context, List<ChatMessage> messages) {
		this.context = context;
		this.messages = messages;
	}

	@Override
	public int getCount() {
		return messages.size();
	}

	@Override
	public ChatMessage getItem(int position) {
		return messages.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * Does not redraw; the caller calls notifyDataSetChanged.
	 */
	public void add(ChatMessage message) {
		messages.add(message);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Only a null convertView inflates; a recycled row may still carry the other side's
			// rules and gravity from its previous message.
			convertView = LayoutInflater.from(context).inflate(R.layout.activity_ask_the_expert_dashboard_detail_item, parent, false);
		}
		ChatMessage message = getItem(position);
		boolean isMe = message.isMe();

		LinearLayout content = (LinearLayout) convertView.findViewById(R.id.content);
		LinearLayout contentWithBG = (LinearLayout) convertView.findViewById(R.id.contentWithBackground);
		TextView txtMessage = (TextView) convertView.findViewById(R.id.txtMessage);
		TextView txtDate = (TextView) convertView.findViewById(R.id.txtDate);

		txtMessage.setText(message.getMessage());
		txtDate.setText(message.getDateFormatted());
		contentWithBG.setBackgroundResource(isMe ? R.drawable.chat_bubble_me : R.drawable.chat_bubble_partner);

		int gravity = isMe ? Gravity.RIGHT : Gravity.LEFT;
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) content.getLayoutParams();
		// Both rules are written each time: 0 removes the rule left by a bubble of the other side,
		// so a recycled row never has both ALIGN_PARENT_RIGHT and ALIGN_PARENT_LEFT.
		lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, isMe ? RelativeLayout.TRUE : 0);
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT, isMe ? 0 : RelativeLayout.TRUE);
		content.setLayoutParams(lp);
		setGravity(contentWithBG, gravity);
		setGravity(txtMessage, gravity);
		setGravity(txtDate, gravity);
		return convertView;
	}

	/**
	 * Sets layout gravity inside the parent LinearLayout; the cast requires each of the three
	 * views to sit in a LinearLayout.
	 */
	private static void setGravity(View view, int gravity) {
		LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) view.getLayoutParams();
		lp.gravity = gravity;
		view.setLayoutParams(lp);
	}
}
