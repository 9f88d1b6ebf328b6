/*
 * Builds the chat overview rows from the grouped message list and an unread-count map keyed by
 * partner id. The constructor reads the chat config, the accessory color and the unread counts
 * once; notifyDataSetChanged refreshes only the unread counts before the list redraws. getView
 * recycles rows through ViewHolder, looks each partner up in ChatUtil's contacts, and binds a
 * click that starts ChatsDetailActivity with that partner's id.
 */
package de.rennemex.mlfbase.features.chat.adapter;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.chat.ChatsDetailActivity;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.utility.chat.ChatUtil;
import de.rennemex.mlfbase.utility.chat.SingleContact;
import de.rennemex.mlfbase.utility.config.AppConfig;
import de.rennemex.mlfbase.utility.config.ChatConfig;

import java.util.HashMap;
import java.util.List;

/**
 * One row per chat partner: the partner's name, the last message with its date and the count of
 * unread messages. A row opens the chat with that partner.
 */
public class ChatsAdapter extends BaseAdapter {

	/**
	 * Keeps the four text views of a row in the row's tag, so a recycled row skips the
	 * findViewById calls.
	 */
	public static class ViewHolder {
		public TextView name;
		public TextView message;
		public TextView date;
		public TextView unread;
	}

	/**
	 * The latest message of each partner, newest first, as ChatUtil.getGroupedMessages gives it.
	 */
	private final List<ChatMessage> messages;
	private final ChatUtil chatUtil;
	private final ChatConfig chatConfig;
	private final int listItemAccessoryColor;
	/**
	 * Unread count per partner id; a partner with no entry shows no badge. notifyDataSetChanged
	 * replaces the whole map rather than changing it in place.
	 */
	private HashMap<String, Integer> unreadMessages;

	/**
	 * A null list throws NoDataException; an empty list is accepted and gives zero rows.
	 */
	public ChatsAdapter(List<ChatMessage> messages) throws NoDataException {
		if (messages == null) {
			throw new NoDataException();
		}
		this.messages = messages;
		chatUtil = new ChatUtil();
		chatConfig = ChatUtil.getChatConfig();
		listItemAccessoryColor = new AppConfig().getListItemAccessoryColor();
		unreadMessages = chatUtil.getUnreadMessages();
	}

	/**
	 * The unread counts are read again, since a chat opened from this list marks its messages read.
	 */
	@Override
	public void notifyDataSetChanged() {
		unreadMessages = chatUtil.getUnreadMessages();
		super.notifyDataSetChanged();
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

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if (convertView == null) {
			convertView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_chats_rowlayout, parent, false);
			holder = new ViewHolder();
			holder.name = (TextView) convertView.findViewById(R.id.mainText);
			holder.message = (TextView) convertView.findViewById(R.id.subText);
			holder.date = (TextView) convertView.findViewById(R.id.dateText);
			holder.unread = (TextView) convertView.findViewById(R.id.unreadText);
			convertView.setTag(holder);
			((ImageView) convertView.findViewById(R.id.image1)).setColorFilter(listItemAccessoryColor, PorterDuff.Mode.MULTIPLY);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		App.getInstance().processTableItemsTextColor(convertView);
		// Set after processTableItemsTextColor, so whatever color that call gives the row's texts,
		// the badge ends up white.
		holder.unread.setTextColor(Color.WHITE);

		final ChatMessage message = getItem(position);
		// A partner id missing from the contacts map gives null here, and the configured
		// unknown-contact name is used below.
		SingleContact partner = ChatUtil.getContacts().get(message.getPartnerId());
		holder.name.setText(partner != null ? partner.getUserName() : chatConfig.getUnknownContactname());
		holder.message.setText(message.getMessage());
		holder.date.setText(message.getDateFormatted());

		Integer unread = unreadMessages.get(message.getPartnerId());
		// A null count hides the badge; any stored count, 0 included, is shown as its number.
		holder.unread.setText(unread == null ? "" : unread.toString());
		holder.unread.setVisibility(unread == null ? View.GONE : View.VISIBLE);

		// The listener is replaced on each bind and captures this bind's message, so a recycled
		// row opens its current partner. The activity is started from the application instance,
		// hence FLAG_ACTIVITY_NEW_TASK, and the partner id travels under the ARTICLENUMBER extra.
		convertView.setOnClickListener(view -> {
			Intent intent = new Intent(App.getInstance(), ChatsDetailActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			intent.putExtra("ARTICLENUMBER", message.getPartnerId());
			App.getInstance().startActivity(intent);
		});
		return convertView;
	}
}
