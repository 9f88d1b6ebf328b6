/*
 * Binds a list of ChatMessage objects to list rows and lets swipe gestures tag or delete the
 * message under the finger. getView records the last touched row in currentPosition, and the swipe
 * callbacks act on that index once isValid has checked it against the list size. A tag change is
 * applied locally and redrawn at once, then sent to the server without waiting for the reply. A
 * delete changes the list only after the server answers successfully. Row colours come from the
 * feature's config module and are read once, in the constructor.
 */
package de.rennemex.mlfbase.features.ask_the_expert.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.DeleteMessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.TagMessageBody;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.utility.Logger;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.alert_dialog.AlertDialogHelper;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResult;
import de.rennemex.mlfbase.utility.alert_dialog.DialogResultListener;
import de.rennemex.mlfbase.utility.ask_the_expert.enums.Tag;
import de.rennemex.mlfbase.utility.ask_the_expert.interfaces.SwipeInterface;

import java.util.Iterator;
import java.util.List;

import okhttp3.ResponseBody;

import org.apache.commons.collections4.CollectionUtils;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskTheExpertDashboardDetailAdapter extends BaseAdapter implements SwipeInterface{
	
	/**
	 * The constructor stores the caller's list reference without copying it, so add, remove and
	 * tag also change the caller's list.
	 */
	private final List<ChatMessage> messages;
	private Activity context;
	/**
	 * Index of the row last touched in getView. It starts at 0, so a swipe before any touch acts
	 * on the first message.
	 */
	private int currentPosition;
	
	private ConfigModule module;
	private ConfigModule appModule;
	private String featureName;
	
	private int backColorMarked;
	private int backColorArchived;
	private int backColorDefault;
	private int fontColorMarked;
	private int fontColorArchived;
	private int fontColorDefault;
	private int dateColorMarked;
	private int dateColorArchived;
	private int dateColorDefault;

	public AskTheExpertDashboardDetailAdapter(Activity context, String featureName, List<ChatMessage> messages) {
		super();
		this.context = context;
		this.messages = messages;
		this.featureName = featureName;
		this.currentPosition = 0;

		module = PEConfigReader.getModuleByString(this.featureName);
		appModule = PEConfigReader.getAppModule();

		// The colours are read only here, so a config change made after construction does not
		// reach this adapter.
		backColorMarked = module.getColorAsInt("BackColorMarked");
		backColorArchived = module.getColorAsInt("BackColorArchived");
		backColorDefault = module.getColorAsInt("BackColorDefault");

		fontColorMarked = module.getColorAsInt("FontColorMarked");
		fontColorArchived = module.getColorAsInt("FontColorArchived");
		fontColorDefault = module.getColorAsInt("FontColorDefault");

		dateColorMarked = module.getColorAsInt("DateColorMarked");
		dateColorArchived = module.getColorAsInt("DateColorArchived");
		dateColorDefault = module.getColorAsInt("DateColorDefault");
	}

	@Override
	public int getCount() {
		return this.messages != null ? this.messages.size() : 0;
	}

	@Override
	public ChatMessage getItem(int position) {
		return this.messages != null ? this.messages.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	private boolean isValid() {
		// Guards against a stale index. For example, if deletes shrink the list to 3 items while
		// currentPosition is still 4, swipes do nothing.
		return !CollectionUtils.isEmpty(messages) && messages.size() > currentPosition;
	}
	
	@Override
	public void onSwipeRight() {
		if (isValid()) {
			// A right swipe marks and a left swipe archives. updateTag turns a repeat of the
			// current tag into a clear.
			updateTag(currentPosition, Tag.Marked);
		}
	}

	@Override
	public void onSwipeLeft() {
		if (isValid()) {
			updateTag(currentPosition, Tag.Archived);
		}
	}

	@Override
	public void onSwipeLongPress() {
		if (isValid()) {
			ChatMessage message = messages.get(currentPosition);
			
			// A long press never deletes directly; it only asks first.
			showDeleteConfirmationDialog(message);
		}
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final ChatMessage chatMessage = getItem(position);
		ViewHolder holder;

		LayoutInflater vi = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		
		if (convertView == null) {
			convertView = vi.inflate(R.layout.activity_ask_the_expert_dashboard_detail_item, null);
			holder = createViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Rows are recycled, so buildView resets the background and alignment on every bind before
		// the tag colours below are applied.
		buildView(holder);

		holder.txtMessage.setText(chatMessage.getMessage());
		holder.txtDate.setText(chatMessage.getDateFormatted());
		
		// Any tag other than Marked or Archived gets the default colours.
		Tag tag = Tag.fromString(chatMessage.getTag());
		if (tag == Tag.Marked) {
			holder.contentWithBG.getBackground().setColorFilter(backColorMarked, PorterDuff.Mode.SRC_ATOP);
			holder.txtMessage.setTextColor(fontColorMarked);
			holder.txtDate.setTextColor(dateColorMarked);
		} else if (tag == Tag.Archived) {
			holder.contentWithBG.getBackground().setColorFilter(backColorArchived, PorterDuff.Mode.SRC_ATOP);
			holder.txtMessage.setTextColor(fontColorArchived);
			holder.txtDate.setTextColor(dateColorArchived);
		} else { 
			holder.contentWithBG.getBackground().setColorFilter(backColorDefault, PorterDuff.Mode.SRC_ATOP);
			holder.txtMessage.setTextColor(fontColorDefault);
			holder.txtDate.setTextColor(dateColorDefault);
		}

		// Remember the touched row so swipe gestures act on it
		convertView.setOnTouchListener((view, event) -> {			
			currentPosition = position;
			// Returning false leaves the touch unconsumed, so the row's normal touch handling and
			// any gesture detection still receive it.
			return false;
		});

		return convertView;
	}
	
	private void updateTag(int position, Tag tag) {
		ChatMessage message = messages.get(position);
		
		// Applying the same tag again clears it
		String oldTag = tag != Tag.fromString(message.getTag()) ? tag.toString() : "";
		// Despite its name, oldTag holds the new value. A message tagged Archived that is swiped
		// left gets "" (cleared); swiped right, it gets Tag.Marked's string.
		message.setTag(oldTag);
		// The row is redrawn before the request is sent. sendTagMessage ignores the response, so a
		// failed request leaves the local tag changed.
		notifyDataSetChanged();
		
		sendTagMessage(message.getID(), oldTag);
	}

	public void add(ChatMessage message) {
		// Neither add overload calls notifyDataSetChanged, so the caller must refresh the list.
		messages.add(message);
	}

	public void add(List<ChatMessage> messages) {
		this.messages.addAll(messages);
	}
	
	/**
	 * Removes only the first message with this ID and reports whether one was found. It does not
	 * redraw.
	 */
	public boolean remove(int messageId) {
		Iterator<ChatMessage> iter = this.messages.iterator();
		while (iter.hasNext()) {
			ChatMessage message = iter.next();
			
			if (message.getID() == messageId) {
				iter.remove();
				return true;
			}
		}
		return false;
	}
	
	/**
	 * Sets the tag on the first message with this ID. It returns true only if the tag actually
	 * changed, and false when the ID is absent or the tag is already equal. It does not redraw.
	 */
	public boolean tag(int messageId, String tag) {
		for (int i = 0; i < messages.size(); i++) {
			if (messages.get(i).getID() == messageId) {
				if (!messages.get(i).getTag().equals(tag)) {
					messages.get(i).setTag(tag); 
					return true;
				} else {
					break;
				}
			}
		}
		return false;
	}

	private void buildView(ViewHolder holder) {
		holder.contentWithBG.setBackgroundResource(R.drawable.bg_border_ask_the_expert);
        // This cyan filter is a placeholder; getView overwrites it with the tag colour straight
        // after buildView returns.
        holder.contentWithBG.getBackground().setColorFilter(Color.CYAN, PorterDuff.Mode.SRC_ATOP);
		
        LinearLayout.LayoutParams layoutParams = (LinearLayout.LayoutParams) holder.contentWithBG.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT;
        holder.contentWithBG.setLayoutParams(layoutParams);

        RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) holder.content.getLayoutParams();
        // An anchor of 0 removes the ALIGN_PARENT_RIGHT rule, so a recycled row cannot keep both
        // alignments.
        lp.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, 0);
        lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        holder.content.setLayoutParams(lp);

        // Message
        layoutParams = (LinearLayout.LayoutParams) holder.txtMessage.getLayoutParams();
        layoutParams.gravity = Gravity.LEFT;
        holder.txtMessage.setLayoutParams(layoutParams);
        
        //Date
        layoutParams = (LinearLayout.LayoutParams) holder.txtDate.getLayoutParams();
        layoutParams.gravity = Gravity.RIGHT;
        holder.txtDate.setLayoutParams(layoutParams);
	}

	/**
	 * Looks up the child views once per inflated row; later binds reuse them through the row's
	 * tag.
	 */
	private ViewHolder createViewHolder(View v) {
		ViewHolder holder = new ViewHolder();
		holder.txtMessage = (TextView) v.findViewById(R.id.txtMessage);
		holder.content = (LinearLayout) v.findViewById(R.id.content);
		holder.contentWithBG = (LinearLayout) v.findViewById(R.id.contentWithBackground);
		holder.txtDate = (TextView) v.findViewById(R.id.txtDate);
		return holder;
	}
	
	/**
	 * Nothing changes unless the user answers YES and the server accepts the deletion. The
	 * message is then removed by ID.
	 */
	private void showDeleteConfirmationDialog(final ChatMessage message) {
		DialogResultListener listener = result -> {
			if (result == DialogResult.YES) {
				SendDeleteMessage(message.getID());
			}
		};
		AlertDialogHelper.showDialog(context, listener, null,
				module.getString("ActionDeleteText"),
				appModule.getString("YesButtonText"),
				appModule.getString("NoButtonText"));
	}
	
	private void sendTagMessage(int id, String tag) {
		try {
			// The ID is sent as a string together with the app's API key. Both callbacks are
			// empty, so success and failure go unnoticed, and exceptions raised while building the
			// call are only logged.
			MessageService mService = App.getInstance().getSurveytRetrofit().create(MessageService.class);
			TagMessageBody message = new TagMessageBody(App.getInstance().APIKey, ""+id, tag);

			Call<ResponseBody> result = mService.tag(message);
			result.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
				}
			});
		} catch (Exception e) {
			Logger.LogDebug(e.getMessage());
		}
	}
	
	private void SendDeleteMessage(int id) {
		try {
			MessageService mService = App.getInstance().getSurveytRetrofit().create(MessageService.class);
			DeleteMessageBody message = new DeleteMessageBody(App.getInstance().APIKey, ""+id);

			Call<ResponseBody> result = mService.delete(message);
			result.enqueue(new Callback<ResponseBody>() {
				@Override
				public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
					if (response.isSuccessful()) {
						// Removing by ID rather than by position still finds the right message if
						// rows shifted while the request was pending.
						remove(id);
						notifyDataSetChanged();
					} else {
						// On a non-success status the message stays in the list and only the HTTP
						// code is logged.
						Logger.LogDebug("Delete failed: " + response.code());
					}
				}

				@Override
				public void onFailure(Call<ResponseBody> call, Throwable t) {
					Logger.LogDebug(t.getMessage());
				}
			});
		} catch (Exception e) {
			Logger.LogDebug(e.getMessage());
		}
	}

	/**
	 * Caches a row's child views and is stored as the row's tag.
	 */
	private static class ViewHolder {
		public TextView txtMessage;
		public LinearLayout content;
		public LinearLayout contentWithBG;
		public TextView txtDate;
	}
}
