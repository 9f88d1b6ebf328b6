/*
 * Builds the whole rating form in code: a status row with progress bar and text, and a scroll view
 * holding the form, only one of the two visible at a time. The host activity supplies the store
 * through setStore or getStore and calls activate; render then builds one labelled box per
 * section, and every change to a choice or rating re-runs applyConditions, which recomputes which
 * sections are visible and required. send checks and serializes the visible answers to JSON, and
 * post sends them on a background task, handing the answer or the failure back to the host. A
 * picked image is kept across activity recreation through saveState and the host's saved state.
 */
package de.rennotia.android.sdk;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RatingBar;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * The rating form of the store: the overall rating and comment, the pages of the store's form
 * with their conditions, an optional image. Sends the rating and ends the form activity with the
 * server's answer.
 */
public final class FeedbackFragment extends Fragment {
	/**
	 * The picker is started on the host activity, so this fragment's onActivityResult sees the
	 * result only when the host passes it on.
	 */
	static final int PICK_IMAGE_REQUEST = 101;

	/**
	 * Set by setStore, or fetched from the host by render when still null.
	 */
	private Store store;
	/** store whose form is on screen */
	private Store shownStore;
	/**
	 * Set by activate; onCreateView renders only when it is true, so a view created before the
	 * store is ready keeps showing the loading status.
	 */
	private boolean active = false;
	/**
	 * Every section added by addSection, in render order across all pages; applyConditions, holds
	 * and send walk this list.
	 */
	private final ArrayList<FormSection> sections = new ArrayList<FormSection>();
	/** ids of the sections made mandatory by a condition that holds */
	private final Set<Integer> mandatory = new HashSet<Integer>();
	/**
	 * Lives with the fragment instance, so it outlasts a rebuilt view; saveState writes it out for
	 * a recreated activity.
	 */
	private Bitmap attachedImage;

	private View statusLayout;
	private ProgressBar progressBar;
	private TextView statusText;
	private ScrollView scrollView;
	private LinearLayout form;
	private ImageView imageView;

	/**
	 * One listener shared by every spinner, so any change of choice re-runs the conditions.
	 */
	private final AdapterView.OnItemSelectedListener selectListener = new AdapterView.OnItemSelectedListener() {
		@Override
		public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
			applyConditions();
		}

		@Override
		public void onNothingSelected(AdapterView<?> parent) {
			applyConditions();
		}
	};

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		Context context = getActivity();
		LinearLayout root = new LinearLayout(context);
		root.setOrientation(LinearLayout.VERTICAL);

		LinearLayout status = new LinearLayout(context);
		progressBar = new ProgressBar(context);
		statusText = new TextView(context);
		status.addView(progressBar);
		status.addView(statusText);
		statusLayout = status;
		root.addView(status);

		scrollView = new ScrollView(context);
		form = new LinearLayout(context);
		form.setOrientation(LinearLayout.VERTICAL);
		form.setPadding(16, 16, 16, 16);
		scrollView.addView(form);
		root.addView(scrollView);

		// an image attached before the activity was recreated
		Bundle saved = ((HonestlyFormActivity) getActivity()).getSavedState();
		// Only taken when this instance has no image yet, so a pick made in this instance is not
		// replaced by an older saved one.
		if (attachedImage == null && saved != null) {
			attachedImage = saved.getParcelable("attachedImage");
		}
		// The new view has an empty form, so clearing this makes render rebuild instead of just
		// showing an empty form.
		shownStore = null;
		// Stays up until render reaches showForm.
		showStatus(getText(R.string.hy__store_loading_message), true);
		if (active) {
			render();
		}
		return root;
	}

	/**
	 * Shows the form of the store once it is loaded; called before or after the view exists.
	 */
	final void activate() {
		active = true;
		// A non-null form means the view already exists; otherwise onCreateView renders later
		// because active is now true.
		if (form != null && getActivity() != null) {
			render();
		}
	}

	final void setStore(Store store) {
		this.store = store;
	}

	/**
	 * Retry of a rating whose sending failed: the payload is its JSON.
	 */
	final void setLoadedStore(Object payload) {
		// Sends the earlier JSON again as it is, without reading the form.
		post((String) payload);
	}

	final void saveState(Bundle outState) {
		// Only a non-null image is written; onCreateView reads it back under the same key.
		if (attachedImage != null) {
			outState.putParcelable("attachedImage", attachedImage);
		}
	}

	final void showStatus(CharSequence text, boolean progress) {
		// Before onCreateView there is nothing to show, and the call is dropped rather than
		// remembered.
		if (statusLayout == null) {
			return;
		}
		statusText.setText(text);
		progressBar.setVisibility(progress ? View.VISIBLE : View.GONE);
		statusLayout.setVisibility(View.VISIBLE);
		// Status and form are never shown together.
		scrollView.setVisibility(View.GONE);
	}

	private void showForm() {
		statusLayout.setVisibility(View.GONE);
		scrollView.setVisibility(View.VISIBLE);
	}

	private void render() {
		final HonestlyFormActivity host = (HonestlyFormActivity) getActivity();
		if (store == null) {
			store = host.getStore();
		}
		// Compared by identity: a different Store object, even for the same store, rebuilds the
		// form and drops the entered values.
		if (store == shownStore) {
			// keeps what was entered
			showForm();
			return;
		}
		shownStore = store;
		// Both are cleared together so sections never refers to views of the old form.
		form.removeAllViews();
		sections.clear();

		addText(store.getWelcomeMessage());
		// The main page carries the overall rating and comment and is listed before the store's
		// own pages.
		FormPage main = new FormPage();
		main.setPageType(FormPage.FormPageType.MAIN);
		if (!store.isGeneralRatingHidden()) {
			Store.addOverallRating(store, main, host);
		}
		if (!store.isGeneralCommentHidden()) {
			Store.addOverallComment(store, main, host);
		}
		ArrayList<FormPage> pages = new ArrayList<FormPage>();
		pages.add(main);
		pages.addAll(store.getRatings());
		for (FormPage page : pages) {
			addText(page.getTitle());
			LinearLayout pageLayout = new LinearLayout(host);
			pageLayout.setOrientation(LinearLayout.VERTICAL);
			page.setContainer(pageLayout);
			form.addView(pageLayout);
			// A page without sections still shows its title and an empty layout.
			if (page.sections != null) {
				for (FormSection section : page.sections) {
					addSection(pageLayout, section);
				}
			}
		}

		if (!store.isAttachImageHidden()) {
			Button attach = new Button(host);
			attach.setText(R.string.hy__store_attach_image);
			attach.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					host.startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Images.Media.EXTERNAL_CONTENT_URI), PICK_IMAGE_REQUEST);
				}
			});
			form.addView(attach);
		}
		// Created even when attaching is hidden, so onActivityResult has a view to update once
		// render has run.
		imageView = new ImageView(host);
		imageView.setAdjustViewBounds(true);
		imageView.setImageBitmap(attachedImage);
		imageView.setVisibility(attachedImage == null ? View.GONE : View.VISIBLE);
		form.addView(imageView);

		Button send = new Button(host);
		send.setText(R.string.hy__store_send);
		send.setBackgroundColor(store.getColor());
		send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
		form.addView(send);

		// Runs once all sections exist, to set the first visibility and required marks; it does
		// nothing before shownStore is set above.
		applyConditions();
		showForm();
	}

	private void addText(String text) {
		// Null or empty texts add no view.
		if (text != null && !text.equals("")) {
			TextView view = new TextView(getActivity());
			view.setText(text);
			form.addView(view);
		}
	}

	/**
	 * One box per section: its label, then the input its type asks for, kept as the box's tag.
	 */
	private void addSection(LinearLayout pageLayout, FormSection section) {
		Context context = getActivity();
		LinearLayout box = new LinearLayout(context);
		box.setOrientation(LinearLayout.VERTICAL);
		// Child 0 stays empty here; applyConditions fills it with the description and a required
		// mark, so labels appear only after it runs.
		box.addView(new TextView(context));
		View input = null;
		// The type is matched ignoring case; any other type adds no input, leaves the tag null and
		// the section can never count as answered.
		if (section.elementType.equalsIgnoreCase("single_select")) {
			ArrayList<String> labels = new ArrayList<String>();
			for (FormOption option : section.fields) {
				labels.add(option.label);
			}
			Spinner spinner = new Spinner(context);
			spinner.setAdapter(new ArrayAdapter<String>(context, android.R.layout.simple_spinner_item, labels));
			// When several options are marked selected, the last one wins.
			for (int i = 0; i < section.fields.size(); i++) {
				if (section.fields.get(i).selected) {
					spinner.setSelection(i);
				}
			}
			spinner.setOnItemSelectedListener(selectListener);
			input = spinner;
		} else if (section.elementType.equalsIgnoreCase("multiple_select")) {
			LinearLayout checks = new LinearLayout(context);
			checks.setOrientation(LinearLayout.VERTICAL);
			for (FormOption option : section.fields) {
				CheckBox check = new CheckBox(context);
				check.setText(option.label);
				check.setChecked(option.selected);
				check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
					@Override
					public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
						applyConditions();
					}
				});
				checks.addView(check);
			}
			input = checks;
		} else if (section.elementType.equalsIgnoreCase("5_stars")) {
			RatingBar stars = new RatingBar(context);
			stars.setNumStars(5);
			stars.setStepSize(1);
			stars.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			// The hint holds the starting number of stars as an integer string; a non-numeric hint
			// throws NumberFormatException here.
			if (section.hint != null) {
				stars.setRating(Integer.parseInt(section.hint));
			}
			stars.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {
				@Override
				public void onRatingChanged(RatingBar ratingBar, float rating, boolean fromUser) {
					applyConditions();
				}
			});
			input = stars;
		} else if (section.elementType.equalsIgnoreCase("multiline_textfield")) {
			EditText text = new EditText(context);
			text.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			text.setMinLines(3);
			// Text fields have no change listener, since holds reads only ratings and choices.
			text.setHint(section.hint);
			input = text;
		}
		if (input != null) {
			box.addView(input);
		}
		// Set even when null; chosenIds, stars and text each check the tag's type before reading
		// it.
		box.setTag(input);
		// Must be set before applyConditions, which reads the label through this container.
		section.setContainer(box);
		pageLayout.addView(box);
		sections.add(section);
	}

	private ArrayList<Integer> chosenIds(FormSection section) {
		ArrayList<Integer> ids = new ArrayList<Integer>();
		Object input = section.getContainer().getTag();
		if (input instanceof Spinner) {
			// The spinner's positions match section.fields because its adapter was built from them
			// in order; for example position 2 with optionId 17 gives [17].
			int id = section.fields.get(((Spinner) input).getSelectedItemPosition()).optionId;
			if (id != 0) { // the empty first option
				ids.add(id);
			}
		} else if (input instanceof LinearLayout) {
			LinearLayout checks = (LinearLayout) input;
			// Check box i matches option i because they were added in the same order.
			for (int i = 0; i < checks.getChildCount(); i++) {
				if (((CheckBox) checks.getChildAt(i)).isChecked()) {
					ids.add(section.fields.get(i).optionId);
				}
			}
		}
		return ids;
	}

	private int stars(FormSection section) {
		Object input = section.getContainer().getTag();
		// The bar steps by whole stars, so the cast loses nothing; 0 means no rating.
		return input instanceof RatingBar ? (int) ((RatingBar) input).getRating() : 0;
	}

	private String text(FormSection section) {
		Object input = section.getContainer().getTag();
		// Trimmed, so a text of only spaces counts as unanswered in send.
		return input instanceof EditText ? ((EditText) input).getText().toString().trim() : "";
	}

	private boolean isRequired(FormSection section) {
		if (section.type == FormSection.SectionType.MAIN_RATING) {
			// The main rating and comment take their required flag from the store, not from
			// conditions.
			return store.isRatingRequired();
		} else if (section.type == FormSection.SectionType.MAIN_COMMENT) {
			return store.isCommentRequired();
		}
		// A page section is required by its own flag or by a mandatory condition that held in the
		// last pass.
		return section.required || mandatory.contains(section.id);
	}

	/**
	 * Whether the condition holds for the answer of its section: a rating compared with the
	 * condition's value, a choice equal to its option.
	 */
	private boolean holds(ComparisonRule rule, Set<Integer> conditional, Set<Integer> shown) {
		for (FormSection source : sections) {
			// Only page sections, whose type is null, can be a condition's source; the first one
			// with the rule's section id decides.
			if (source.type != null || source.id != rule.sectionId) {
				continue;
			}
			// conditional holds the ids that stay hidden unless a condition shows them; shown is
			// the set gathered so far by applyConditions.
			if (conditional.contains(source.id) && !shown.contains(source.id)) {
				return false; // a hidden section has no answer
			}
			if (source.getContainer().getTag() instanceof RatingBar) {
				int stars = stars(source);
				switch (rule.operator) {
				case EQUAL:
					return stars == rule.value;
				case SMALLER:
					// An unrated bar never counts as smaller: with value 3, 2 stars hold and 0
					// stars do not.
					return stars > 0 && stars < rule.value;
				case BIGGER:
					return stars > rule.value;
				}
			}
			// Reached for ratings only when the operator is none of the three cases; for choices
			// only EQUAL can hold, when the rule's option is among the chosen ids.
			return rule.operator == ComparisonRule.ComparisonOperator.EQUAL && chosenIds(source).contains(rule.optionId);
		}
		// No page section with the rule's id means the condition does not hold.
		return false;
	}

	/**
	 * Sections named by a show condition are visible only while one of them holds; a mandatory
	 * condition that holds makes its sections required.
	 */
	private void applyConditions() {
		// Before render has built a form there are no sections to update.
		if (shownStore == null) {
			return;
		}
		// The sections a show condition controls; any other page section is always visible.
		Set<Integer> conditional = store.getShownIds();
		Set<Integer> shown = new HashSet<Integer>();
		// Example: rule A reads an always visible section and shows S1, rule B reads S1 and shows
		// S2. If B is checked first it fails, A adds S1, and the pass repeats; the second pass
		// adds S2, the third adds nothing and the loop ends, as shown only grows.
		boolean grew;
		do { // a shown section can show further ones; the last pass sees them all
			grew = false;
			// Cleared every pass, so only the last pass, which sees the final shown set, decides
			// which sections are mandatory.
			mandatory.clear();
			for (ComparisonRule rule : store.getQuestions()) {
				if (holds(rule, conditional, shown)) {
					for (ChoiceOption option : rule.options) {
						if (option.type == ChoiceOption.ChoiceType.SHOW) {
							grew |= shown.add(option.id);
						} else if (option.type == ChoiceOption.ChoiceType.REQUIRED) {
							mandatory.add(option.id);
						}
					}
				}
			}
		} while (grew);
		for (FormSection section : sections) {
			// Main sections, whose type is set, are always visible.
			boolean visible = section.type != null || !conditional.contains(section.id) || shown.contains(section.id);
			section.setVisibleAnimated(visible, false);
			TextView label = (TextView) section.getContainer().getChildAt(0);
			// Only page sections get the " *" mark, even when the main rating or comment is
			// required.
			label.setText(section.type == null && isRequired(section) ? section.description + " *" : section.description);
		}
	}

	/**
	 * Refuses the form while a visible required section has no answer, else posts the rating.
	 */
	private void send() {
		// Recomputed first so visibility and mandatory match the current inputs.
		applyConditions();
		try {
			JSONObject rating = new JSONObject();
			rating.put("StoreId", store.getStoreId());
			JSONArray values = new JSONArray();
			for (FormSection section : sections) {
				// Hidden sections are neither checked nor sent.
				if (!section.getVisible()) {
					continue;
				}
				boolean answered = stars(section) > 0 || !text(section).equals("") || !chosenIds(section).isEmpty();
				if (!answered) {
					// The first missing required answer stops the whole send with a message;
					// nothing is posted.
					if (isRequired(section)) {
						Toast.makeText(getActivity(), getString(R.string.hy__store_required_missing, section.description.replace(" *", "")), Toast.LENGTH_LONG).show();
						return;
					}
				} else if (section.type == FormSection.SectionType.MAIN_RATING) {
					// The main rating and comment go to the top-level Value and Text; each other
					// answer becomes one entry of Values, for example {"Id":12,"Value":3} or
					// {"Id":15,"PossibleValueIds":[41,42]}.
					rating.put("Value", stars(section));
				} else if (section.type == FormSection.SectionType.MAIN_COMMENT) {
					rating.put("Text", text(section));
				} else {
					JSONObject value = new JSONObject();
					value.put("Id", section.id);
					Object input = section.getContainer().getTag();
					if (input instanceof RatingBar) {
						value.put("Value", stars(section));
					} else if (input instanceof EditText) {
						value.put("Text", text(section));
					} else {
						// Spinners and check boxes both send their chosen option ids.
						value.put("PossibleValueIds", new JSONArray(chosenIds(section)));
					}
					values.put(value);
				}
			}
			rating.put("Values", values);
			post(rating.toString());
		} catch (JSONException e) {
			// The error is only printed, and the form stays as it is.
			e.printStackTrace();
		}
	}

	private void post(final String json) {
		// The background call gets the application context, which outlives the activity.
		final Context context = getActivity().getApplicationContext();
		// Taken now, so a later pick does not change what this request sends.
		final Bitmap image = attachedImage;
		showStatus(getText(R.string.hy__store_sending_message), true);
		new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					return ApiClient.postRating(context, json, image, SdkConfig.getAccessToken(context));
				} catch (IOException e) {
					e.printStackTrace();
					return null;
				}
			}

			@Override
			protected void onPostExecute(String response) {
				HonestlyFormActivity host = (HonestlyFormActivity) getActivity();
				// The fragment may have left its activity by the time the answer arrives; the
				// answer is then dropped.
				if (host == null) {
					return;
				}
				if (response == null) {
					// The form comes back with its entries intact.
					showForm();
					// a retry hands the rating back through setLoadedStore
					host.showConnectionError(host, json);
					return;
				}
				try {
					// Uses the Message field of a JSON answer; an answer that is not JSON or lacks
					// Message is shown as its trimmed raw text.
					host.finishWithFeedback(new JSONObject(response).getString("Message"));
				} catch (JSONException e) {
					host.finishWithFeedback(response.trim());
				}
			}
		}.execute();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A cancelled pick or another request code changes nothing.
		if (requestCode == PICK_IMAGE_REQUEST && resultCode == Activity.RESULT_OK) {
			String path = ImageUtils.getRealPathFromUri(getActivity(), data.getData());
			// A path that cannot be resolved or loaded leaves the earlier image and shows a
			// message.
			Bitmap image = path == null ? null : ImageUtils.loadScaledBitmap(path);
			if (image == null) {
				Toast.makeText(getActivity(), R.string.hy__store_image_could_not_be_attached, Toast.LENGTH_SHORT).show();
			} else {
				attachedImage = image;
				imageView.setImageBitmap(image);
				imageView.setVisibility(View.VISIBLE);
			}
		}
	}
}
