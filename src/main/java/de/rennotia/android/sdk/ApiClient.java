/*
 * Talks to the rating server's HTTP API. It registers the app and stores the returned access token
 * in shared preferences, reads unread counts, ratings, chat messages and store definitions as
 * JSON, and posts new ratings as multipart requests. Reads go through fetchContent, which uses the
 * Apache client with gzip below API level 9 and HttpURLConnection otherwise; the body is turned
 * into a string for JSON parsing. parseStore turns store JSON into Store objects with form pages,
 * sections, options and condition rules, and keeps the raw JSON so getStores can reuse it offline.
 * StoreList merges paged store results, deduplicating by district and holding back trailing stores
 * without a chain.
 */
package de.rennotia.android.sdk;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Build;

import java.io.BufferedReader;
import java.io.DataOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Serializable;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.TimeZone;
import java.util.zip.GZIPInputStream;

import org.apache.http.Header;
import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.ClientProtocolException;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public final class ApiClient implements Serializable
{
	private static final long				serialVersionUID	= 6390870703870583601L;

	/**
	 * Sent as the Accept header by both fetchPlain and fetchGzipped, so every read asks the server
	 * for this media type.
	 */
	private static final String				apiMediaType		= "application/vnd.de.honestly.api.v10+json";

	/**
	 * Transient, so it is not written out on serialization; getStores sets it before parseStore
	 * reads resources through it.
	 */
	private transient HostActivity			sdkContext;

	/** protect from running several registerings */
	private static boolean					registering			= false;

	/**
	 * Holds one paged store search. After each page, stores without a chain at the tail are moved
	 * into pending and are put back into the next merge.
	 */
	public final class StoreList
	{
		public String						key;
		public ArrayList<Store>				stores;
		/**
		 * Stores held back by page reduction. merge re-inserts them, and also clears the incoming
		 * list's pending after moving its entries in.
		 */
		public ArrayList<Store>				pending				= new ArrayList<Store>();
		/**
		 * Sticky once true: merge only ever sets it, never clears it, and its negation decides
		 * whether page reduction runs.
		 */
		public boolean						hasMore				= false;
		public String						cursor;
		public int							page;
		public SearchStatus					status;
		public Store						selected;

		private StoreList()
		{
		}

		private ArrayList<Store> getStores()
		{
			return this.stores;
		}

		/**
		 * Replaces the list and, when page_reduction is set and at least one store has a non-empty
		 * chain, moves trailing chainless stores into pending. For chains [A, B, "", ""] the last
		 * two move, added last-first, and A and B stay. If no store has a chain, nothing moves, so
		 * an all-chainless page is kept whole.
		 */
		private void setStores(ArrayList<Store> in, int page,
				boolean page_reduction)
		{
			this.page = page;
			this.stores = in;
			int filled = 0;
			for (int i = 0; i < in.size(); i++)
			{
				String chain = in.get(i).getChain();
				if (chain != null && !chain.equals(""))
				{
					filled++;
				}
			}
			// The filled check keeps an all-chainless list from being emptied into pending.
			if (page_reduction && filled > 0)
			{
				// Walks backward from the end and stops at the first store with a chain, so only
				// the contiguous chainless tail moves.
				for (int i = in.size() - 1; i >= 0; i--)
				{
					Store s = in.get(i);
					if (s.getChain() != null && !s.getChain().equals(""))
						break;
					this.pending.add(in.remove(i));
				}
			}
		}

		/**
		 * Counts stores whose chain is non-null and non-empty, with the same test setStores and
		 * merge run inline.
		 */
		private int countFilled(ArrayList<Store> in)
		{
			int filled = 0;
			for (int i = 0; i < in.size(); i++)
			{
				String chain = in.get(i).getChain();
				if (chain != null && !chain.equals(""))
				{
					filled++;
				}
			}
			return filled;
		}

		/**
		 * Folds sl2 into this list and returns this; sl2 is changed too, since its pending entries
		 * are appended to its stores and its pending is cleared. Incoming stores with a non-empty
		 * district are matched against this list's stores and pending by district. The incoming
		 * one replaces a match if its store id parses to a positive number, and is dropped
		 * otherwise. Survivors plus this pending are sorted and appended after the existing
		 * stores, then page reduction runs again.
		 */
		private StoreList merge(StoreList sl2)
		{
			if (this.key == null)
				this.key = sl2.key;
			if (sl2.hasMore)
				this.hasMore = true;
			ArrayList<Store> all = this.stores;
			ArrayList<Store> comp = sl2.stores;
			// Incoming held-back stores rejoin the comparison so they get deduplicated like any
			// other incoming store.
			comp.addAll(sl2.pending);
			sl2.pending.clear();

			// Label lets a dropped incoming store skip the rest of its district checks and move on
			// to the next incoming store.
			next:
			for (int i = 0; i < comp.size(); i++)
			{
				Store to_add = comp.get(i);
				if (!to_add.getDistrict().equals(""))
				{
					for (int j = 0; j < all.size(); j++)
					{
						Store existing = all.get(j);
						if (to_add.getDistrict().equals(existing.getDistrict()))
						{
							// A non-null id that is not numeric makes Integer.parseInt throw
							// NumberFormatException out of merge. For example, incoming district X
							// with id "12" evicts an existing X, while id "0" or null drops the
							// incoming store.
							if (to_add.getStoreId() != null &&
									Integer.parseInt(to_add.getStoreId()) > 0)
							{
								// The index is decremented so the element shifted into slot j is
								// not skipped, and scanning goes on because several existing
								// stores may share the district.
								all.remove(j--);
							}
							else
							{
								// Decrementing i keeps the outer loop on the element that shifted
								// into this slot after removal.
								comp.remove(i--);
								continue next;
							}
						}
					}
					for (int j = 0; j < this.pending.size(); j++)
					{
						Store existing = this.pending.get(j);
						if (to_add.getDistrict().equals(existing.getDistrict()))
						{
							if (to_add.getStoreId() != null &&
									Integer.parseInt(to_add.getStoreId()) > 0)
							{
								this.pending.remove(j--);
							}
							else
							{
								comp.remove(i--);
								continue next;
							}
						}
					}
				}
			}
			// This list's own pending stores are not deduplicated; they are only re-added and
			// sorted together with the new ones.
			comp.addAll(this.pending);
			this.pending.clear();
			// Only the newly added block is sorted by Store's natural order; stores already in the
			// list keep their order ahead of it.
			Collections.sort(comp);
			all.addAll(comp);

			// The tail is held back only when the merged result claims no further pages.
			boolean page_reduction = !this.hasMore;
			this.stores = all;
			int filled = 0;
			for (int i = 0; i < all.size(); i++)
			{
				String chain = all.get(i).getChain();
				if (chain != null && !chain.equals(""))
				{
					filled++;
				}
			}
			if (page_reduction && filled > 0)
			{
				for (int i = all.size() - 1; i >= 0; i--)
				{
					Store s = all.get(i);
					if (s.getChain() != null && !s.getChain().equals(""))
						break;
					this.pending.add(all.remove(i));
				}
			}
			return this;
		}

	}

	/**
	 * Returns a query fragment such as "tz=Europe%2FBerlin" from the device's default zone. It
	 * returns an empty string if UTF-8 encoding is reported unsupported.
	 */
	protected static String timezoneParam()
	{
		// add timezone as parameter
		String timezoneParam = "";
		try
		{
			timezoneParam = "tz="
					+ URLEncoder.encode(TimeZone.getDefault().getID(),
							"utf-8");
		}
		catch (UnsupportedEncodingException ueexc)
		{
		}
		return timezoneParam;
	}

	/**
	 * Returns a fragment such as "locale=de_DE" from Locale.toString, URL-encoded, or an empty
	 * string on an encoding failure.
	 */
	protected static String localeParam()
	{
		// add locale as parameter
		String localeParam = "";
		try
		{
			localeParam = "locale="
					+ URLEncoder.encode(Locale.getDefault()
							.toString(), "utf-8");
		}
		catch (UnsupportedEncodingException ueexc)
		{
		}
		return localeParam;
	}

	/**
	 * Re-sends device and app metadata, with the stored access token, as a PUT to /apps/. Any
	 * failure is only printed, and the stored version is then left unchanged.
	 */
	protected final void registerApp(Context context)
	{
		JSONObject jobj = new JSONObject();
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			SharedPreferences settings = context.getSharedPreferences(
					"de.rennotia.android.sdk.shared_preferences", 0);

			String model = Build.MODEL;
			int sdk = Build.VERSION.SDK_INT;
			String pversion = pinfo.versionName;

			JSONObject jobj_device = new JSONObject();
			jobj_device.put("Type", model);
			jobj_device.put("Version", sdk);
			jobj_device.put("OS", "Android OS");
			jobj.put("AccessToken", settings.getString("AccessToken", ""));
			// Version 4 is the same protocol number loginIfNeeded sends and compares against.
			jobj.put("Version", 4);
			jobj.put("Device", jobj_device);
			jobj.put("Type", "AndroidSDK");
			jobj.put("AppVersion", pversion);
			jobj.put("AppIdentifier", context.getApplicationContext()
					.getPackageName());

			String stringUrl = SdkConfig.getBaseUrl() + "/apps/?"
					+ localeParam() + "&" + timezoneParam();
			URL url = new URL(stringUrl);

			HttpURLConnection urlConnection = (HttpURLConnection) url
					.openConnection();
			urlConnection.setDoOutput(true);
			urlConnection.setRequestMethod("PUT");

			List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
			// The whole JSON travels as a single form-encoded field named raw, the same shape the
			// other write calls use.
			nameValuePairs.add(new BasicNameValuePair("raw", jobj.toString()));
			UrlEncodedFormEntity entity;
			entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");

			OutputStream obj = urlConnection.getOutputStream();
			entity.writeTo(obj);

			try
			{
				if (obj != null)
				{
					obj.close();
				}
			}
			catch (IOException e)
			{
			}

			// The body is never read. Opening the input stream sends the request, and
			// HttpURLConnection throws here on an error status, so the preference below is written
			// only after a successful response.
			InputStream in = urlConnection.getInputStream();

			in.close();
			Editor editor = settings.edit();

			// Stores the package versionCode under the key that loginIfNeeded compares with 4 to
			// decide whether to call this method again.
			editor.putInt("RegisteredAppVersion", pinfo.versionCode);

			editor.commit();
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	/**
	 * Ensures an access token exists. Without one it POSTs a registration and saves the returned
	 * AccessToken; with one it re-registers app metadata when the stored version is not 4. It
	 * always returns null, and exceptions from the registration path are printed, clear the
	 * registering flag, and are rethrown.
	 */
	public final Store loginIfNeeded(Context context) throws Exception
	{
		SharedPreferences settings = context.getSharedPreferences(
				"de.rennotia.android.sdk.shared_preferences", 0);

		int appVersion = settings.getInt("RegisteredAppVersion", -1);
		try
		{
			PackageInfo pinfo = context.getPackageManager().getPackageInfo(
					context.getPackageName(), 0);

			// Check if we have an AccessToken

			if (settings.getString("AccessToken", "").equals("") && !registering)
			{
				registering = true;

				// The API key is appended to the URL as stored, without URL encoding.
				String apiKey = settings.getString("ApiKey", "");
				String stringUrl = SdkConfig.getBaseUrl() + "/apps/?"
						+ localeParam() + "&" + timezoneParam() + "&ApiKey="
						+ apiKey;

				String model = Build.MODEL;
				int sdk = Build.VERSION.SDK_INT;
				String pversion = pinfo.versionName;

				JSONObject jobj_device = new JSONObject();
				jobj_device.put("Type", model);
				jobj_device.put("Version", sdk);
				jobj_device.put("OS", "Android OS");
				JSONObject jobj = new JSONObject();
				jobj.put("Version", 4);
				jobj.put("Device", jobj_device);
				jobj.put("Type", "AndroidSDK");
				jobj.put("AppVersion", pversion);
				jobj.put("AppIdentifier", context.getApplicationContext()
						.getPackageName());
				// A non-empty TransferToken from preferences is sent along; otherwise the key is
				// left out of the JSON.
				String transferToken = settings.getString("TransferToken", "");
				if (!transferToken.equals(""))
				{
					jobj.put("TransferToken", transferToken);
				}

				String inputParams = jobj.toString();

				URL url = new URL(stringUrl);

				HttpURLConnection urlConnection = (HttpURLConnection) url
						.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setDoInput(true);
				urlConnection.setRequestMethod("POST");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("raw", inputParams));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(
						nameValuePairs, "UTF-8");
				OutputStream obj = urlConnection.getOutputStream();

				entity.writeTo(obj);

				try
				{
					if (obj != null)
					{
						obj.close();
					}
				}
				catch (IOException e)
				{
				}

				InputStream in = urlConnection.getInputStream();

				String response = readStream(in);

				in.close();

				JSONObject jObject = new JSONObject(response);

				// getString throws JSONException if the response has no AccessToken, which reaches
				// the catch below and clears registering.
				String accessToken = jObject.getString("AccessToken");

				Editor editor = settings.edit();

				// Records 4, the protocol version, rather than the package versionCode that
				// registerApp writes under this key.
				editor.putInt("RegisteredAppVersion", 4);
				editor.putString("AccessToken", accessToken);
				editor.commit();
				registering = false;
			}
			else
			{
				if (appVersion != 4)
				{
					// We update the App Version here.
					registerApp(context);
				}
			}
		}
		catch (Exception e)
		{
			// Resetting the flag before rethrowing lets a later call try registration again.
			e.printStackTrace();
			registering = false;
			throw e;
		}

		return null;
	}

	// Content helper methods
	private String fetchContent(Context context, String stringUrl)
			throws JSONException, ClientProtocolException, IOException,
			SocketTimeoutException {
		// older platforms go through the Apache client with gzip support
		if (Build.VERSION.SDK_INT < 9) {
			return this.fetchGzipped(context, stringUrl);
		} else {
			return this.fetchPlain(context, stringUrl);
		}
	}

	/**
	 * Used on API level 9 and above. It connects with a 7 s connect and 10 s read timeout, reads
	 * the whole body as UTF-8, and disconnects even when reading throws. A non-2xx status makes
	 * getInputStream throw IOException.
	 */
	private String fetchPlain(Context context, String stringURL) throws JSONException,
	ClientProtocolException, IOException, SocketTimeoutException {

		URL url = new URL(stringURL);
		HttpURLConnection connection = (HttpURLConnection) url.openConnection();
		connection.setConnectTimeout(7000); // 7 seconds timeout.
		connection.setReadTimeout(10000); // 10 seconds timeout - while reading
											// single packet
		connection.addRequestProperty("Accept", apiMediaType);
		try {
			return readStream(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Sends a HTTP GET accepting GZIP, the response should be in UTF-8 and decodes
	 * the body as UTF-8.
	 * 
	 * @param context
	 * @param stringUrl
	 *            url to call
	 * @return content
	 * @throws JSONException
	 * @throws ClientProtocolException
	 * @throws IOException
	 * @throws SocketTimeoutException
	 */
	private String fetchGzipped(Context context, String stringUrl)
			throws JSONException, ClientProtocolException, IOException,
			SocketTimeoutException {
		// sends a single request and the response may be gzip compressed
		HttpGet gzipGet = new HttpGet(stringUrl);

		gzipGet.addHeader("Accept-Encoding", "gzip");

		gzipGet.addHeader("Accept", apiMediaType);

		HttpClient httpclient = new DefaultHttpClient();

		HttpResponse httpresponse = httpclient.execute(gzipGet);

		// The Apache client decompresses nothing itself here, so the stream is wrapped by hand
		// when the server reports gzip.
		InputStream inputStream = httpresponse.getEntity().getContent();

		Header contentEncoding = httpresponse
				.getFirstHeader("Content-Encoding");

		if (contentEncoding != null
				&& contentEncoding.getValue().equalsIgnoreCase("gzip")) {

			inputStream = new GZIPInputStream(inputStream);

		}

		// The reader's buffer is 8 characters; the body is still read fully, line by line.
		BufferedReader bufferedReader = new BufferedReader(
				new InputStreamReader(inputStream, "UTF-8"), 8);
		StringBuilder response = new StringBuilder();
		String line = null;

		while ((line = bufferedReader.readLine()) != null) {
			// Every line, including the last, gets a trailing newline, so the result may end with
			// one that the server did not send.
			response.append(line + "\n");
		}
		inputStream.close();

		return response.toString();
	}

	/**
	 * Reads the stream to its end as UTF-8 text, adding a newline after each line. It does not
	 * close the stream. An IOException mid-read is printed and the text read so far is returned.
	 * Null comes back only if an exception happens before the builder is created.
	 */
	public static String readStream(InputStream in) {
		StringBuilder response = null;
		try {
			BufferedReader bufferedReader = new BufferedReader(
					new InputStreamReader(in, "UTF-8"));
			response = new StringBuilder();
			String line = null;

			while ((line = bufferedReader.readLine()) != null) {
				response.append(line + "\n");
			}
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}

		String result = null;

		if (response != null) {
			result = response.toString();
		}

		return result;
	}

	/*
	 * Downloads status in json from Server
	 */
	private String fetchStatus(Context context) {
		// Builds the status URL with the access token from SdkConfig; the token is not
		// URL-encoded.
		String stringUrl = SdkConfig.getBaseUrl() + "/apps/status?"
				+ "AccessToken=" + SdkConfig.getAccessToken(context) + "&"
				+ localeParam() + "&" + timezoneParam();
		String result = null;
		try {
			// Any failure is printed and yields null, so callers must cope with a null body.
			result = fetchContent(context, stringUrl);
		} catch (Exception e) {
			// Currently unhandled.
			e.printStackTrace();
		}

		return result;

	}

	/**
	 * Returns null when the status request fails, the body is null or not JSON, or
	 * NumberUnreadMessages is missing; all of these are caught here.
	 */
	protected final UnreadCount getUnreadCount(Context context)
	{
		UnreadCount result = null;

		try
		{
			String response = fetchStatus(context);
			{
				JSONObject jsonResponse = new JSONObject(response);

				result = new UnreadCount();

				result.count = jsonResponse.getInt("NumberUnreadMessages");
			}
		}
		catch (Exception e)
		{
			e.printStackTrace();
		}
		return result;
	}

	/**
	 * Fetches the user's ratings as a JSON array and maps each entry to a RatingItem. Id and the
	 * nested Store object with Name are required, and a missing one throws JSONException out of
	 * the method. The other fields are copied only when present and non-null.
	 */
	public final ArrayList<RatingItem> getRatings(HostActivity context)
			throws JSONException, ClientProtocolException, IOException
	{
		String stringUrl = SdkConfig.getBaseUrl()
				+ "/ratings?"
				+ "AccessToken="
				+ SdkConfig.getAccessToken(context)
				+ "&" + localeParam() + "&" + timezoneParam();

		String response = fetchContent(context, stringUrl);

		JSONArray jsonArray = new JSONArray(response);
		ArrayList<RatingItem> result = new ArrayList<RatingItem>();

		for (int i = 0; i < jsonArray.length(); i++)
		{
			RatingItem item = new RatingItem();
			JSONObject jsonRating = jsonArray.getJSONObject(i);

			item.id = jsonRating.getInt("Id");

			if (!jsonRating.isNull("Value"))
			{
				item.value = jsonRating.getInt("Value");
			}
			if (!jsonRating.isNull("DeclaredTimestamp"))
			{
				item.declaredTimestamp = jsonRating.getString("DeclaredTimestamp");
			}

			if (!jsonRating.isNull("CreatedTimestamp"))
				item.timestamp = jsonRating.getString("CreatedTimestamp");

			if (!jsonRating.isNull("Text"))
			{
				item.comment = jsonRating.getString("Text");
			}
			if (!jsonRating.isNull("NumberUnreadMessages"))
			{
				item.unreadCount = jsonRating.getInt("NumberUnreadMessages");
			}

			// Status codes 10, 20 and 30 map to RECEIVED, FORWARDED and READ; a missing status
			// defaults to 10, and any other code also gives RECEIVED.
			switch (jsonRating.optInt("Status", 10))
			{
			case 10:
				item.status = RatingItem.ItemStatus.RECEIVED;
				break;
			case 20:
				item.status = RatingItem.ItemStatus.FORWARDED;
				break;
			case 30:
				item.status = RatingItem.ItemStatus.READ;
				break;
			default:
				item.status = RatingItem.ItemStatus.RECEIVED;
			}

			item.cachedStatus = null;

			// optString returns an empty string, not null, when StatusMessage is absent.
			item.statusText = jsonRating.optString("StatusMessage");

			JSONObject jsonStore = jsonRating.getJSONObject("Store");

			item.storeName = jsonStore.getString("Name");
			// Store id stays null when the server omits it.
			item.storeId = jsonStore.optString("Id",null);

			result.add(item);
		}

		return result;
	}

	/**
	 * Fetches a rating's messages. Text is required for each message, and a missing one aborts the
	 * whole call. Errors in the user or timestamp fields are only printed, and the message is
	 * still added with the fields read so far.
	 */
	final ArrayList<ChatMessage2> getMessages(HostActivity context,
			String ratingId) throws ClientProtocolException, JSONException,
			IOException {
		// The rating id and access token are inserted into the query unencoded.
		String stringUrl = SdkConfig.getBaseUrl() + "/messages?" + "RatingId="
				+ ratingId + "&" + "AccessToken="
				+ SdkConfig.getAccessToken(context) + "&" + localeParam()
				+ "&" + timezoneParam();

		String response = fetchContent(context, stringUrl);

		{
			JSONArray jsonmessages = new JSONArray(response);
			ArrayList<ChatMessage2> result = new ArrayList<ChatMessage2>();

			for (int i = 0; i < jsonmessages.length(); i++) {
				ChatMessage2 chatMessage = new ChatMessage2();
				JSONObject jsonMessage = jsonmessages.getJSONObject(i);

				chatMessage.text = jsonMessage.getString("Text");
				try {
					if (!jsonMessage.isNull("User")) {
						JSONObject jsonUser = jsonMessage.getJSONObject("User");

						chatMessage.firstName = jsonUser
								.getString("Firstname");

						chatMessage.lastName = jsonUser.getString("Lastname");
						// fromUser is set only when a User object is present and both names
						// parsed, so it marks messages that name their author.
						chatMessage.fromUser = true;
					}

					// Read after the user block, so a failure parsing the user skips the timestamp
					// as well.
					chatMessage.timestamp = jsonMessage
							.getString("TimestampCreated");
				} catch (Exception e) {
					e.printStackTrace();
				}

				result.add(chatMessage);
			}
			return result;
		}
	}

	/**
	 * The raw JSON is stored as json first, so getStores can reparse it when the
	 * request fails. sdkContext must already be set, as getStores does, before a store without
	 * CiColor is parsed. Keys read with getInt or getString are required. A missing one throws
	 * JSONException and leaves the store partly filled and not marked reviewed.
	 */
	private void parseStore(JSONObject jsonStore, Store result, boolean fullSpec)
			throws JSONException {
		result.setJson(jsonStore.toString());

		ArrayList<FormPage> ratingPages = new ArrayList<FormPage>();

		// Check here if JSON contains correct object
		if (jsonStore.has("TextIsRequired")) {
			// TextIsRequired and ValueIsRequired are only applied when present, and
			// EmailIsRequired only when non-null. The store keeps its defaults otherwise.
			result.setCommentRequired(jsonStore.getInt("TextIsRequired") == 1);
		}

		if (jsonStore.has("ValueIsRequired")) {
			result.setRatingRequired(jsonStore.getInt("ValueIsRequired") == 1);
		}

		if (!jsonStore.isNull("EmailIsRequired")) {
			result.setEmailRequired(jsonStore.getInt("EmailIsRequired") == 1);
		}

		result.setGeneralRatingHidden(jsonStore.getInt("HideGeneralRating") == 1);
		result.setGeneralCommentHidden(jsonStore.getInt("HideGeneralComment") == 1);

		// optString with a null default, plus the "null" and empty checks, covers a missing key, a
		// JSON null and an empty value. All three fall back to the SDK's green color resource.
		String color = jsonStore.optString("CiColor", null);
		if (color == null || color.equals("null") || color.equals("")) {
			result.setColor(sdkContext.getResources().getColor(
					R.color.hy__green));
		} else {
			// The server sends the color without a leading '#', and Color.parseColor needs it. An
			// invalid hex string throws IllegalArgumentException, which is not a JSONException.
			result.setColor(Color.parseColor("#" + color));
		}

		result.setAttachImageHidden(jsonStore.getInt("HideAttachImage") == 1);
		result.setPersonalDataFormHidden(jsonStore.getInt("HidePersonalDataForm") == 1);
		result.setDeclaredTimestampHidden(jsonStore.getInt("HideDeclaredTimestamp") == 1);

		// Highlight
		if (jsonStore.has("HasActiveInfoScreen"))
		{
			result.setHighlighted(jsonStore.getInt("HasActiveInfoScreen") == 1);

			if (!jsonStore.isNull("Specials"))
			{
				result.setSpecials(jsonStore.getString("Specials"));
			}

			if (!jsonStore.isNull("Facebook"))
			{
				result.setCountry(jsonStore.getString("Facebook"));
			}

			if (!jsonStore.isNull("Twitter"))
			{
				// The district set from Twitter is the value StoreList.merge uses to match
				// duplicate stores.
				result.setDistrict(jsonStore.getString("Twitter"));
			}

			if (!jsonStore.isNull("OpeningHours"))
			{
				result.setOpeningHours(jsonStore.getString("OpeningHours"));
			}

			if (!jsonStore.isNull("Email"))
			{
				result.setEmail(jsonStore.getString("Email"));
			}
			if (!jsonStore.isNull("Phone"))
			{
				result.setPhone(jsonStore.getString("Phone"));
			}

			if (!jsonStore.isNull("Website"))
			{
				result.setWebsite(jsonStore.getString("Website"));
			}

			if (!jsonStore.isNull("Description"))
			{
				result.setDescription(jsonStore.getString("Description"));
			}
		}

		// ViewMode is an ordinal into Store.ViewMode. A value outside the enum's range throws
		// ArrayIndexOutOfBoundsException rather than JSONException.
		result.setViewMode(Store.ViewMode.values()[jsonStore.getInt("ViewMode")]);

		if (jsonStore.getInt("IsPremium") == 0) {
			result.setPremium(false);
		} else {
			result.setPremium(true);
		}

		result.setName(jsonStore.getString("Name"));
		result.setAddress(jsonStore.getString("StreetAddress"));

		result.setCity(jsonStore.getString("City"));

		result.setWelcomeMessage(jsonStore.getString("WelcomeMessage"));

		result.setImageUrl(jsonStore.optString("ImageUrl"));

		result.setPreviewImageUrl(jsonStore.optString("PreviewImageUrl"));

		result.setStoreId(jsonStore.getString("Id"));

		// Rating Form

		JSONArray jsonRatingForm = jsonStore.getJSONArray("RatingForm");

		for (int i = 0; i < jsonRatingForm.length(); i++) {
			FormPage page = new FormPage();

			JSONObject jsonPage = jsonRatingForm.getJSONObject(i);

			page.title = jsonPage.getString("Name");
			// The page index is taken from the server's element Id, not from the position in the
			// array.
			page.index = jsonPage.getInt("Id");

			ArrayList<FormSection> sections = new ArrayList<FormSection>();

			// Parse Sections
			{
				JSONArray jsonElements = jsonPage.getJSONArray("Elements");

				for (int j = 0; j < jsonElements.length(); j++) {
					FormSection section = new FormSection();

					JSONObject jsonSectionElement = jsonElements
							.getJSONObject(j);

					section.description = jsonSectionElement.getString("Name");
					section.id = jsonSectionElement.getInt("Id");
					section.elementType = jsonSectionElement.getString("Type");
					section.required = jsonSectionElement.getInt("IsRequired") == 1;

					if (section.elementType.equalsIgnoreCase("single_select")
							|| section.elementType.equalsIgnoreCase("multiple_select")) {
						ArrayList<FormOption> options = new ArrayList<FormOption>();

						// Single-select sections get a leading placeholder option labelled "---"
						// with id 0 ahead of the server's values; multiple-select sections do not.
						if (section.elementType.equalsIgnoreCase("single_select")) {
							// first option is empty
							FormOption option = new FormOption();

							option.label = "---";
							option.optionId = 0;
							options.add(option);
						}

						JSONArray jsonPossibleValue = jsonSectionElement
								.getJSONArray("PossibleValues");

						for (int k = 0; k < jsonPossibleValue.length(); k++) {
							FormOption option = new FormOption();
							JSONObject jsonOption = jsonPossibleValue
									.getJSONObject(k);

							option.label = jsonOption.getString("Value");
							option.optionId = jsonOption.getInt("Id");
							// IsAddone defaults to 0 through optInt, so an option is preselected
							// only when the server sends 1.
							option.selected = jsonOption.optInt("IsAddone") == 1;
							options.add(option);
						}
						section.fields = options;
					}
					// Sections of other element types are added without a fields list.
					sections.add(section);
				}
			}
			page.sections = sections;
			ratingPages.add(page);
		}

		result.setRatings(ratingPages);

		// Conditions for Store

		JSONArray jsonConditions = jsonStore.getJSONArray("Conditions");

		parseConditions(jsonConditions, result);

		// Reached only when every required key parsed, so a reviewed store is a fully parsed one.
		result.setReviewed(true);
	}

	public enum SearchStatus
	{
		EMPTY_SEARCH, NO_RESULT, OK, ERROR
	}

	/**
	 * Loads one store by id and parses the response as a JSON array of stores. If the request
	 * fails and the store has cached JSON, that single object is wrapped in brackets and parsed
	 * instead; without a cache the request's exception is rethrown. A parse error in any entry
	 * throws JSONException and discards the whole list.
	 */
	public final ArrayList<Store> getStores(HostActivity context, Store store)
			throws Exception
	{
		// Must come before parseStore, which reads colors from resources through this field.
		this.sdkContext = context;
		String json;
		try
		{
			json = fetchContent(context,
					SdkConfig.getBaseUrl() +
							"/stores/" + store.getStoreId() + "?" +
							localeParam() + "&" +
							timezoneParam() +
							"&AccessToken="
							+ SdkConfig.getAccessToken(context));
		}
		catch (Exception e)
		{
			// fall back to the cached store JSON, one object, as a one-store array
			json = store.getJson() == null ? null : "[" + store.getJson() + "]";
			// The original exception is rethrown only when no cached JSON exists.
			if (json == null)
				throw e;
		}

		if (json != null)
		{
			// The local variable shadows the field; new Store objects get the application context,
			// while parseStore keeps using the HostActivity field.
			Context sdkContext = context.getApplicationContext();

			JSONArray jsonArray = new JSONArray(json);

			ArrayList<Store> result = new ArrayList<Store>(jsonArray.length());

			for (int i = 0; i < jsonArray.length(); i++)
			{
				JSONObject jsonStore = jsonArray.getJSONObject(i);

				Store newStore = new Store(sdkContext);

				parseStore(jsonStore, newStore, true);

				result.add(newStore);

			}

			return result;
		}
		else
		{
			return null;
		}
	}

	/**
	 * Turns condition JSON into ComparisonRule objects on the store's question list. Rules with an
	 * unknown Type are fully parsed but not added. A JSONException on any entry stops the loop, so
	 * conditions after a malformed one are dropped while earlier ones stay.
	 */
	private void parseConditions(JSONArray array, Store store)
	{
		for (int i = 0; i < array.length(); i++)
		{
			try
			{
				JSONObject jsonCondition = array.getJSONObject(i);

				ComparisonRule comp = new ComparisonRule();

				comp.sectionId = jsonCondition.getInt("PropId");

				comp.optionId = jsonCondition.getInt("PosValId");

				boolean relevant = true;

				String type = jsonCondition.getString("Type");

				if (type.equals("equal"))
				{
					comp.operator = ComparisonRule.ComparisonOperator.EQUAL;
				}
				else if (type.equals("smaller"))
				{
					comp.operator = ComparisonRule.ComparisonOperator.SMALLER;
				}
				else if (type.equals("greater"))
				{
					comp.operator = ComparisonRule.ComparisonOperator.BIGGER;
				}
				else
				{
					relevant = false; // unknown type, condition is skipped
				}

				// optInt gives 0 when Value is absent.
				comp.value = jsonCondition.optInt("Value");

				JSONArray jsonPropList = jsonCondition.getJSONArray("PropList");

				comp.options = new ChoiceOption[jsonPropList.length()];

				for (int j = 0; j < jsonPropList.length(); j++)
				{
					ChoiceOption focused = new ChoiceOption();

					JSONObject jsonOption = jsonPropList.getJSONObject(j);

					focused.id = jsonOption.getInt("Id");

					String rule = jsonOption.getString("Type");
					// An option type other than show or mandatory leaves focused.type unassigned.
					if (rule.equals("show"))
					{
						focused.type = ChoiceOption.ChoiceType.SHOW;
					}
					else if (rule.equals("mandatory"))
					{
						focused.type = ChoiceOption.ChoiceType.REQUIRED;
					}
					comp.options[j] = focused;
				}

				JSONArray jsonSecIdList = jsonCondition.getJSONArray("SecIdList");

				comp.selectedIds = new int[jsonSecIdList.length()];

				for (int j = 0; j < jsonSecIdList.length(); j++)
				{
					comp.selectedIds[j] = jsonSecIdList.getInt(j);
				}

				if (relevant)
				{
					store.getQuestions().add(comp);
				}
			}
			catch (JSONException jsone)
			{
				// Breaks rather than continues, so the first malformed condition ends parsing of
				// the rest.
				break;
			}
		}

	}

	/**
	 * POSTs a rating as multipart/form-data with a raw part holding the JSON. When a bitmap is
	 * given, it adds a JPEG part named image. Both timeouts are 30 s, and the response body is
	 * returned as text.
	 */
	public static String postRating(Context context, String jsonRating,
			Bitmap image, String accessToken) throws ClientProtocolException,
			IOException {
		String stringUrl = SdkConfig.getBaseUrl() + "/ratings?AccessToken="
				+ accessToken + "&" + localeParam()
				+ "&" + timezoneParam();

		URL url = new URL(stringUrl);

		HttpURLConnection urlConnection = (HttpURLConnection) url
				.openConnection();

		// The fixed boundary only works as long as the JSON and the JPEG bytes never contain the
		// line "--*****".
		String boundary = "*****";

		// Allow Inputs & Outputs
		urlConnection.setDoInput(true);
		urlConnection.setDoOutput(true);

		urlConnection.setRequestMethod("POST");
		urlConnection.setRequestProperty("Connection", "Keep-Alive");
		urlConnection.setRequestProperty("Content-Type",
				"multipart/form-data;" + "boundary=" + boundary);

		// Build Multipart Data

		urlConnection.setReadTimeout(30000); // 30 sec
		urlConnection.setConnectTimeout(30000); // 30 sec

		DataOutputStream requestStream = new DataOutputStream(
				urlConnection.getOutputStream());
		requestStream.writeBytes("--" + boundary + "\r\n");
		// Add Raw content
		requestStream
				.writeBytes("Content-Disposition: form-data; name=" + "\"raw\""
						+ "\r\n");
		requestStream.writeBytes("\r\n");

		requestStream.write(jsonRating.getBytes("UTF-8"));

		requestStream.writeBytes("\r\n");
		// Without an image this writes the closing "--*****--" marker. With one it opens the next
		// part, and the closing marker follows the image data.
		requestStream.writeBytes("--" + boundary + (null != image ? "\r\n" : "--\r\n"));
		if (null != image) {
			// Add Image Data
			byte[] data = ImageUtils.compressToJpeg(image);

			requestStream.writeBytes("Content-Disposition: form-data; "
					+ "name=\"image\";" + "filename=\"image\"" + "\r\n");
			requestStream.writeBytes("\r\n");

			requestStream.write(data);

			// image end
			requestStream.writeBytes("\r\n");
			requestStream.writeBytes("--" + boundary + "--" + "\r\n");
		}

		// Send Request
		requestStream.flush();

		// getInputStream throws IOException on an error status, so a failed post surfaces as an
		// exception rather than a null.
		return readStream(urlConnection.getInputStream());
	}

	/**
	 * Background task that ensures a login, then PUTs the push token from params[0] to /apps/ and
	 * logs the server's reply on the UI thread.
	 */
	static final class NotificationRegistrationTask extends
			AsyncTask<String, Void, String> {
		private Context	context;

		@Override
		protected final String doInBackground(String... params) {
			// Runs on a worker thread, so the blocking network calls in sendToken do not run on
			// the main thread.
			return sendToken(params);
		}

		private void setContext(Context context) {
			this.context = context;
		}

		public NotificationRegistrationTask(Context context) {
			this.context = context;
		}

		/**
		 * A fresh ApiClient is used just for login. If login throws, the token is not sent and
		 * null is returned, so nothing is logged.
		 */
		private String sendToken(String... params) {
			ApiClient tp = new ApiClient();
			try {
				tp.loginIfNeeded(this.context);
			}
			catch (Exception e1) {
				e1.printStackTrace();
				return null;
			}

			SharedPreferences settings = this.context.getSharedPreferences(
					"de.rennotia.android.sdk.shared_preferences", 0);

			JSONObject jobj = new JSONObject();
			try {
				jobj.put("AccessToken", settings.getString("AccessToken", ""));
				// params[0] must be present; an empty params array throws
				// ArrayIndexOutOfBoundsException, which the final catch prints before returning
				// null.
				jobj.put("NotificationToken", params[0]);
				jobj.put("NotificationIDType", "GCM");

				// This PUT carries no locale, timezone or token query parameters; the access token
				// travels inside the raw JSON instead.
				String stringUrl = SdkConfig.getBaseUrl() + "/apps/";

				URL url = new URL(stringUrl);

				HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
				urlConnection.setDoOutput(true);
				urlConnection.setRequestMethod("PUT");
				List<NameValuePair> nameValuePairs = new ArrayList<NameValuePair>();
				nameValuePairs.add(new BasicNameValuePair("raw", jobj.toString()));
				UrlEncodedFormEntity entity = new UrlEncodedFormEntity(nameValuePairs, "UTF-8");
				OutputStream obj = urlConnection.getOutputStream();

				entity.writeTo(obj);

				try {
					if (obj != null) {
						obj.close();
					}
				} catch (IOException e) {
				}

				InputStream in = urlConnection.getInputStream();
				// The body is read before the status check. getInputStream already throws on error
				// statuses, so the check below mainly excludes other 2xx codes.
				String response = readStream(in);

				if (urlConnection.getResponseCode() == 200) {
					Editor editor = settings.edit();
					// The token is saved only after a 200 response, so a failed upload leaves the
					// previous NOTIFICATION_ID in place.
					editor.putString("NOTIFICATION_ID", params[0]);
					editor.commit();
				}
				return response;

			}
			catch (JSONException e) {
				e.printStackTrace();
			}
			catch (UnsupportedEncodingException e) {
				e.printStackTrace();
			}
			catch (ClientProtocolException e) {
				e.printStackTrace();
			}
			catch (IOException e) {
				e.printStackTrace();
			}
			catch (Exception e) {
				e.printStackTrace();
			}
			return null;
		}

		@Override
		protected final void onPostExecute(String serverResponse) {
			if (serverResponse != null) {
				logResponse(serverResponse);
			}
		}

		private void logResponse(String serverResponse) {
			if (serverResponse != null)
				SdkConfig.trace("C2dmService",
						"Response from Rating-Server: " + serverResponse);
		}
	}
}
