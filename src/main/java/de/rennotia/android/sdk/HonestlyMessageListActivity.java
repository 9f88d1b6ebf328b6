/*
 * Shows the message thread of one rating and lets the user reply to it. onCreate reads the
 * RatingItem, wires the send button and calls startLoad; loadInBackground fills the shared
 * messages list, and onLoadFinished shows either the list or an empty notice. Sending runs on a
 * worker thread that reports its outcome through handler messages, so list and button changes
 * happen on the main thread. The status view from showStatus hides the list until onLoadFinished
 * or the handler shows it again.
 */
package de.rennotia.android.sdk;

import android.accounts.NetworkErrorException;
import android.annotation.SuppressLint;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

/**
 * Behavior of Messagelist activity
 */
public class HonestlyMessageListActivity extends HostActivity implements
		HostActivity.ErrorDialogListener {

	/**
	 * Result codes posted to handler by the send thread; a failed send uses 12, which the handler
	 * treats like 11.
	 */
	private static final int MSG_EMPTY_TEXT = 1;
	private static final int MSG_SENT = 2;
	

	private ArrayList<ChatMessage2> messages;
	private RatingItem rating;
	private ListView listView;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		this.initLayout(R.layout.hy__messagelist, savedInstanceState);

		// get ratingItem from Intent
		Bundle extras = this.getIntent().getExtras();
		// The intent must carry a "Rating" extra: the title, loading, sending and the first list
		// entry all read this rating.
		rating = (RatingItem) extras.getSerializable("Rating");

		// setup the listView and listener
		listView = (ListView) findViewById(R.id.hy__message_listview);

		listView.setDivider(null);

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> a, View v, int position,
					long id) {

			}
		});

		// add OnClickLitener to Send-Button
		Button sendButton = (Button) findViewById(R.id.hy__message_send);

		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//While message is in sending process, no further messages are accepted
				v.setEnabled(false);
				// The status view hides the list until the handler answers; every answer
				// re-enables this button.
				showStatus(getString(R.string.hy__msg_list_msg_being_sent));
				sendMessage();

			}
		});

		// The loading status is set before startLoad so the user sees it until onLoadFinished
		// replaces it.
		showStatus(getString(R.string.hy__messagelist_loading_msg));
		this.startLoad();

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);		
		getSupportActionBar().setTitle(rating.getStoreName());
	}

	/**
	 * A null list (nothing loaded) and an empty list both lead to the empty notice.
	 */
	@Override
	protected final void onLoadFinished() {
		// if empty, set message
		if (messages == null || messages.size() == 0) {

			// Stop showing loading indicator
			View loadingBar = findViewById(R.id.hy__messagelist_progress_bar);
			if (loadingBar != null) {
				loadingBar.setVisibility(View.GONE);
			}

			// Show message if there is no message yet
			TextView mainMessageTextView = (TextView) findViewById(R.id.hy__messagelist_main_list_tv);
			if (mainMessageTextView != null) {
				mainMessageTextView
						.setText(getString(R.string.hy__messagelist_empty_message));
				mainMessageTextView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

			}

			// Hide listview for better visualisation of message 
			listView.setVisibility(View.GONE);
			listView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
			
		} else {

			// update listview

			// create an adapter with all messages
			ChatAdapter adapter = new ChatAdapter(this,
					R.id.hy__listviewitem_rating_storename, messages);

			listView.setAdapter(adapter);

			View list_message_layout = findViewById(R.id.hy__messagelist_list_message_layout);
			if (list_message_layout != null) {
				list_message_layout.setVisibility(View.GONE);
				list_message_layout.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
			}
			
			// The list is non-empty here, so count - 1 is at least 0 and the newest message is
			// scrolled into view.
			listView.setSelection(listView.getAdapter().getCount() - 1);
			listView.setVisibility(View.VISIBLE);
			listView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));
		}
	}

	@Override
	protected final void loadInBackground() throws NetworkErrorException {
		ApiClient api = new ApiClient();
		try {
			messages = api.getMessages(activity, String.valueOf(rating.getId()));

			// The rating's own comment becomes entry 0 so the thread opens with it; a null or ""
			// comment adds nothing.
			if ((rating.getComment() != null)
					&& (!rating.getComment().equals(""))) {
				ChatMessage2 message = new ChatMessage2();
				message.setText(rating.getComment());
				message.setFromUser(false);
				message.setTimestamp(rating.getTimestamp());
				messages.add(0, message);
			}

		} catch (Exception e) {
			// Runs off the UI thread, so view changes are posted to it; the exception is then
			// rethrown as NetworkErrorException so the caller learns of the failure.
			this.runOnUiThread(new Runnable() {
				@Override
				public void run() {
					// Stop showing loading indicator
					View loadingBar = findViewById(R.id.hy__messagelist_progress_bar);
					if (loadingBar != null) {
						loadingBar.setVisibility(View.GONE);
					}

					TextView mainMessageTextView = (TextView) findViewById(R.id.hy__messagelist_main_list_tv);
					if (mainMessageTextView != null) {
						mainMessageTextView.setText(getString(R.string.hy__connection_problem));
					}
					listView.setVisibility(View.GONE);
				}
			});
			throw new NetworkErrorException(e.getMessage());
		}
	}

	private void sendMessage() {
		// hide keyboard
		InputMethodManager imm = (InputMethodManager) getSystemService(
				INPUT_METHOD_SERVICE);
		// The keyboard is closed using the window token of the message field before the send
		// thread starts.
		imm.hideSoftInputFromWindow(
				((EditText) findViewById(R.id.hy__message_text))
						.getWindowToken(), 0);

		// start a new thread for sending new message to server
		final Runnable myThread = new Runnable() {
			@SuppressLint("SimpleDateFormat")
			@Override
			public void run() {

				try {

					String message = ((EditText) findViewById(R.id.hy__message_text))
							.getText().toString();

					// Empty text makes no request and only posts MSG_EMPTY_TEXT.
					if ((message != null) && !message.equals("")) {
						JSONObject data = new JSONObject();
						data.put("Text", message);
						data.put("RatingId", rating.getId());

						// Connecting to the server
						SharedPreferences settings = getSharedPreferences(
								"de.rennotia.android.sdk.shared_preferences",
								0);
						// The access token comes from the SDK preferences; when missing, "" is
						// sent.
						String token = settings.getString(
								"AccessToken", "");

						URL url;

						HttpURLConnection conn;
						// Token, locale and timezone travel as query parameters, so the body only
						// carries the message.
						url = new URL(SdkConfig.getBaseUrl() + "/messages?AccessToken="
								+ token + "&" + ApiClient.localeParam() + "&" + ApiClient.timezoneParam());

						conn = (HttpURLConnection) url.openConnection();
						conn.setDoOutput(true);
						conn.setRequestMethod("POST");

						// The body is a form with one field "raw" holding the JSON text, e.g.
						// raw={"Text":"Hi","RatingId":5}, URL-encoded as UTF-8.
						List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
						nameValuePairs
								.add(new BasicNameValuePair("raw", data.toString()));
						UrlEncodedFormEntity formEntity = new UrlEncodedFormEntity(
								nameValuePairs, "UTF-8");

						// The inner finally closes the stream even if writing fails; the outer one
						// disconnects in every case.
						try {
							OutputStream outputStream = conn.getOutputStream();
							try {
								formEntity.writeTo(outputStream);
							} finally {
								if (outputStream != null) {
									try {
										outputStream.close();
									} catch (IOException ignore) {
									}
								}
							}

							// Opening the response stream completes the request, and
							// HttpURLConnection throws here for error statuses, which sends the
							// failure code below.
							conn.getInputStream().close();
						} finally {
							conn.disconnect();
						}

						// Add message to MessageList
						ChatMessage2 newMessage = new ChatMessage2();
						newMessage.setText(message);
						newMessage.setFromUser(false);
						newMessage.setTimestamp(new SimpleDateFormat(
								"yyyy-MM-dd HH:mm:ss").format(new Date()));

						// update listview on main Thread by using {@link Handler}
						Message msg = handler.obtainMessage();
						msg.what = MSG_SENT;
						msg.obj = newMessage;
						handler.sendMessage(msg);

					} else { // empty
						Message msg = handler.obtainMessage();
						msg.what = MSG_EMPTY_TEXT;
						handler.sendMessage(msg);
					}

				} catch (Exception e) {
					// report the failure to the handler
					Message msg = handler.obtainMessage();
					// 12 marks a failed send; the handler shows the connection error for it.
					msg.what = 12;
					handler.sendMessage(msg);
				}
			}
		};

		new Thread(myThread).start();

	}
	/**
	 * Handler to manage client/server communicating on UI main Thread. It make
	 * sure that the UI will only update on the main thread.
	 */
	protected final Handler handler = new Handler(new Handler.Callback() {

		@Override
		public boolean handleMessage(Message msg) {

			// Runs for every outcome, undoing the disable done on click.
			Button senButton = ((Button) findViewById(R.id.hy__message_send));
			senButton.setEnabled(true);
			
			switch (msg.what) {

			case MSG_SENT:
				// adding message to messageslistView
				// create ChatAdapter
				if (messages == null) {
					// The list can still be null when the load failed before a reply was sent.
					messages = new ArrayList<ChatMessage2>();
				}
				messages.add((ChatMessage2) msg.obj);
				// A new adapter is built over the grown list and scrolled to its last entry.
				ChatAdapter adapter = new ChatAdapter(activity,
						R.id.hy__listviewitem_rating_storename, messages);

				listView.setAdapter(adapter);
				listView.setSelection(adapter.getCount() - 1);
				listView.setVisibility(View.VISIBLE);
				listView.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_in));

				View list_message_layout = findViewById(R.id.hy__messagelist_list_message_layout);
				if (list_message_layout != null) {
					list_message_layout.setVisibility(View.GONE);
					list_message_layout.startAnimation(AnimationUtils.loadAnimation(activity, android.R.anim.fade_out));
				}

				// clear EditText
				Toast.makeText(activity, R.string.hy__msg_list_msg_sent,
						Toast.LENGTH_SHORT).show();
				EditText text = (EditText) findViewById(R.id.hy__message_text);
				text.setText("");

				break;

			case MSG_EMPTY_TEXT: // empty Text
				Toast.makeText(activity,
						R.string.hy__msg_list_msg_cannot_be_empty,
						Toast.LENGTH_SHORT).show();
				// Restores the list or empty notice that showStatus hid when Send was pressed.
				activity.onLoadFinished();
			
				break;

			case 12: // sending failed
			case 11:
				// The payload 1 is non-null, so a retry from this dialog resends the message
				// instead of reloading.
				showConnectionError((HostActivity.ErrorDialogListener) activity, 1);
				break;

			}

			// true tells Handler the message was consumed.
			return true;
		}
	});


	/**
	 * Aborting the error dialog leaves the activity as it is.
	 */
	@Override
	public final void onAbort(Object payload) {

	}

	@Override
	public final void onRetry(Object payload) {
		// null means the message load failed; any other payload comes from a failed send, as
		// posted by the handler.
		if(payload == null) {
			this.showStatus(getString(R.string.hy__messagelist_loading_msg));
			this.startLoad();
		} else {
			this.showStatus(getString(R.string.hy__msg_list_msg_being_sent));
			this.sendMessage();
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);

		// inflate menu
		this.getMenuInflater()
				.inflate(R.menu.hy__messagelist, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {

		int itemId = item.getItemId();
		// The up button behaves like back; refresh shows the loading status and reloads the whole
		// thread.
		if (itemId == android.R.id.home) {
			// return back to the previous activity
			onBackPressed();
		} else if (itemId == R.id.hy__menu_refresh) {
			// reload the message list
			showStatus(getResources().getString(
					R.string.hy__messagelist_loading_msg));
			this.startLoad();
		}

		return true;

	}

	// loading with textView
	private void showStatus(CharSequence statusContent) {
		// show the loading indicator and the status text
		View loadingBar = findViewById(R.id.hy__messagelist_progress_bar);
		if (loadingBar != null) {
			loadingBar.setVisibility(View.VISIBLE);
		}
		// Same view as the listView field, looked up by the same id.
		View listView = findViewById(R.id.hy__message_listview);
		if (listView != null) {
			listView.setVisibility(View.GONE);
		}
		
		View layout = findViewById(R.id.hy__messagelist_list_message_layout);
		if (layout != null) {
			layout.setVisibility(View.VISIBLE);
		}
		TextView mainMessageTextView = (TextView) findViewById(R.id.hy__messagelist_main_list_tv);
		if (mainMessageTextView != null) {
			mainMessageTextView.setText(statusContent);
			mainMessageTextView.setVisibility(View.VISIBLE);
		}
	}

}
