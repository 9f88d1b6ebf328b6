/*
 * Turns the cached Offers row of one feature into sections of OffersDataModel rows for a
 * SectionAdapter list. The constructor reads the cache row through the DAO and drops expired
 * articles. It maps each article through the field names in the module configuration, numbers the
 * level-one and level-two values by first appearance, sorts by those numbers and cuts the result
 * into sections, which the SectionAdapter callbacks then read. The row button and
 * toggleShoppingListItem share ShoppingListModelDao entries with origin Offers, and each toggle
 * updates the static badge of OffersActivity.
 */
package de.rennemex.mlfbase.features.offers.adapter;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.applidium.headerlistview.SectionAdapter;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.CacheModel;
import de.rennemex.mlfbase.CacheModelDao;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.ShoppingListModel;
import de.rennemex.mlfbase.ShoppingListModelDao;
import de.rennemex.mlfbase.base.NoDataException;
import de.rennemex.mlfbase.features.article_detail.ArticleDetailActivity;
import de.rennemex.mlfbase.features.offers.OffersActivity;
import de.rennemex.mlfbase.features.offers.OffersDataModel;
import de.rennemex.mlfbase.features.offers.comparator.Group1Comparator;
import de.rennemex.mlfbase.features.offers.comparator.Group2Comparator;
import de.rennemex.mlfbase.types.ConfigModule;
import de.rennemex.mlfbase.types.Feature;
import de.rennemex.mlfbase.utility.JsonUtils;
import de.rennemex.mlfbase.utility.PEConfigReader;
import de.rennemex.mlfbase.utility.PEImageLoader;
import de.rennemex.mlfbase.utility.PEImageUrlGenerator;
import de.rennemex.mlfbase.utility.google_analytics.GA;
import de.rennemex.mlfbase.utility.google_analytics.MLFGaIntStrings;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * Lists the cached offers of one feature in two levels: a section per Section1Field value, and
 * within it a heading row wherever the Section2Field value changes. Both levels keep the order in
 * which their values first appear. Each row's button puts the offer on the shopping list or takes
 * it off again. Offers not valid today (ValidFromField, ValidUntilField) are left out.
 */
public class OffersListAdapter extends SectionAdapter {

	protected String featureName;
	/**
	 * One inner list per section in sorted order. An inner list is only created when an offer is
	 * added to it, so get(0) in the header methods always finds a row.
	 */
	private List<List<OffersDataModel>> sections = new ArrayList<List<OffersDataModel>>();

	public OffersListAdapter(String featureName) throws NoDataException {
		this.featureName = featureName;
		List<OffersDataModel> offers = new ArrayList<OffersDataModel>();
		try {
			// An empty query result makes get(0) throw, and a row without an "articles" array
			// fails on the next line. The catch below turns either into NoDataException.
			CacheModel model = App.getInstance().getDaoSession().getCacheModelDao().queryBuilder()
					.where(CacheModelDao.Properties.FeatureType.eq(Feature.Offers.name()))
					.where(CacheModelDao.Properties.FeatureName.eq(featureName))
					.list().get(0);
			JsonArray articles = JsonUtils.cleanUpExpiredItems(new JsonParser().parse(model.getValue()).getAsJsonObject().get("articles").getAsJsonArray(),
					featureName, "ValidFromField", "ValidUntilField");
			ConfigModule config = PEConfigReader.getModuleByString(featureName);
			List<String> levelOne = new ArrayList<String>();
			List<String> levelTwo = new ArrayList<String>();
			for (JsonElement e : articles) {
				JsonObject article = e.getAsJsonObject();
				OffersDataModel offer = new OffersDataModel();
				offer.moduleName = featureName;
				offer.articleGuid = JsonUtils.getString(article, "ArticleGuid");
				offer.bigTitle = JsonUtils.getString(article, config.getString("ItemTextField"));
				offer.subTitle = JsonUtils.getString(article, config.getString("ItemSubTextField"));
				offer.subTitle2 = JsonUtils.getString(article, config.getString("ItemSubText2Field"));
				offer.price = JsonUtils.getString(article, config.getString("PriceField"));
				offer.imgGuid = JsonUtils.getString(article, config.getString("ItemImageField"));
				offer.imageUrl = PEImageUrlGenerator.getImageUrlForModelWithArticleGuid(Feature.Offers, featureName, article, offer.articleGuid);
				offer.sectionOne = JsonUtils.getString(article, config.getString("Section1Field"));
				offer.sectionTwo = JsonUtils.getString(article, config.getString("Section2Field"));
				// Values are numbered by first appearance: sectionOne values A, B, A give levelOne
				// [A, B] and sortLvl1 0, 1, 0. A null value is matched like any other, so offers
				// without the field form their own group.
				if (!levelOne.contains(offer.sectionOne))
					levelOne.add(offer.sectionOne);
				if (!levelTwo.contains(offer.sectionTwo))
					levelTwo.add(offer.sectionTwo);
				offer.sortLvl1 = levelOne.indexOf(offer.sectionOne);
				offer.sortLvl2 = levelTwo.indexOf(offer.sectionTwo);
				offers.add(offer);
			}
		} catch (Exception ex) {
			// Any exception while reading or mapping discards all offers, not just the failing
			// article.
			throw new NoDataException();
		}

		// Both sorts are stable, so the second one keeps the level-two order inside each level-one
		// group.
		Collections.sort(offers, new Group2Comparator());
		Collections.sort(offers, new Group1Comparator());

		List<OffersDataModel> section = null;
		OffersDataModel previous = null;
		for (OffersDataModel offer : offers) {
			// previous is null only for the first offer, which always opens a section. After that,
			// a section starts whenever sortLvl1 differs from the offer before.
			if (previous == null || previous.sortLvl1 != offer.sortLvl1) {
				section = new ArrayList<OffersDataModel>();
				sections.add(section);
			}
			// section.isEmpty() is true for the first offer of each section, so previous.sortLvl2
			// is only read when previous exists. In a section with level-two values x, x, y, the
			// first and third rows show a heading, and with a null sectionTwo none does.
			offer.showSection = offer.sectionTwo != null
					&& (section.isEmpty() || previous.sortLvl2 != offer.sortLvl2);
			section.add(offer);
			previous = offer;
		}
	}

	@Override
	public int numberOfSections() {
		return sections.size();
	}

	@Override
	public int numberOfRows(int section) {
		return sections.get(section).size();
	}

	@Override
	public Object getRowItem(int section, int row) {
		return sections.get(section).get(row);
	}

	@Override
	public boolean hasSectionHeaderView(int section) {
		// All offers of a section share its sectionOne, so the first row stands for the section,
		// and a null value means no header.
		return sections.get(section).get(0).sectionOne != null;
	}

	@Override
	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		View header = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_offers_sectionheader, parent, false);
		TextView text = (TextView) header.findViewById(R.id.sectionTextView);
		text.setText(sections.get(section).get(0).sectionOne);
		text.setTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("ListSectionFontColor"));
		header.setBackgroundColor(PEConfigReader.getModule(Feature.App).getColorAsInt("ListSectionBackgroundColor"));
		return header;
	}

	@Override
	public View getRowView(int section, int row, View convertView, ViewGroup parent) {
		final OffersDataModel offer = sections.get(section).get(row);
		// Each row is inflated anew rather than taken from convertView, so the GONE visibilities
		// set below never carry over to another offer.
		View rowView = LayoutInflater.from(App.getInstance()).inflate(R.layout.activity_offers_rowlayout, parent, false);
		App.getInstance().processTableItemsTextColor(rowView);

		TextView sectionText = (TextView) rowView.findViewById(R.id.section);
		if (offer.showSection) {
			sectionText.setText(offer.sectionTwo);
			sectionText.setTextColor(PEConfigReader.getModule(Feature.App).getColorAsInt("ListSectionFontColor"));
		} else {
			sectionText.setVisibility(View.GONE);
		}
		setText(rowView, R.id.mainText, offer.bigTitle);
		setText(rowView, R.id.subText, offer.subTitle);
		setText(rowView, R.id.subText2, offer.subTitle2);
		setText(rowView, R.id.price, offer.price);

		ImageView image = (ImageView) rowView.findViewById(R.id.image1);
		if (offer.imageUrl != null && !offer.imageUrl.isEmpty())
			PEImageLoader.getInstance().displayImage(offer.imageUrl, image);
		else
			image.setVisibility(View.GONE);

		ImageButton button = (ImageButton) rowView.findViewById(R.id.buttonAddToShoppingList);
		String shoppingList = PEConfigReader.getModuleByString(featureName).getString("ShoppingListFeatureName");
		if (shoppingList == null || shoppingList.isEmpty()) {
			button.setVisibility(View.GONE);
		} else {
			// The icon reflects whether an entry with origin Offers and this GUID is stored,
			// queried each time a row is built.
			button.setImageResource(getShoppingListItem(offer.articleGuid) == null ? R.drawable.ic_add_circle_outline : R.drawable.ic_remove_circle_outline);
			button.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					toggleShoppingListItem(offer);
				}
			});
		}
		return rowView;
	}

	/**
	 * Hides the view for null or empty text instead of showing a blank line.
	 */
	private static void setText(View rowView, int id, String text) {
		TextView view = (TextView) rowView.findViewById(id);
		if (text == null || text.isEmpty())
			view.setVisibility(View.GONE);
		else
			view.setText(text);
	}

	/**
	 * An offer on the list is taken off; otherwise it is added with quantity 1 in steps of 1. The
	 * badge of OffersActivity shows the new number of entries.
	 */
	void toggleShoppingListItem(OffersDataModel offer) {
		ShoppingListModelDao dao = App.getInstance().getDaoSession().getShoppingListModelDao();
		ShoppingListModel item = getShoppingListItem(offer.articleGuid);
		String titleAnalytics = PEConfigReader.getModuleByString(featureName).getString("TitleAnalytics");
		if (item != null) {
			dao.delete(item);
			GA.trackEvent(titleAnalytics, MLFGaIntStrings.Offers_Events_Remove, offer.bigTitle);
		} else {
			item = new ShoppingListModel();
			item.setItemName(offer.bigTitle);
			item.setQuantity(1);
			item.setMinQuantity(1);
			// Origin and GUID are stored so getShoppingListItem finds this entry on the next
			// toggle and the row shows the remove icon.
			item.setMaxQuantity(9999);
			item.setQuantityStep(1);
			item.setOrigin(Feature.Offers.name());
			item.setCellMode(1);
			item.setArticleGuid(offer.articleGuid);
			item.setFromModule(featureName);
			dao.insert(item);
			GA.trackEvent(titleAnalytics, MLFGaIntStrings.Offers_Events_Add, offer.bigTitle);
		}

		if (OffersActivity.badgeCounter != null) {
			// count() counts every row of the shopping-list table, including entries not added
			// from offers, and the badge is hidden at zero.
			long count = dao.count();
			OffersActivity.badgeCounter.setText(String.valueOf(count));
			OffersActivity.badgeCounter.setVisibility(count > 0 ? View.VISIBLE : View.GONE);
		}
		// Rebuilding the rows swaps the button icon to the new state.
		notifyDataSetChanged();
	}

	private ShoppingListModel getShoppingListItem(String articleGuid) {
		// Matches origin Offers and the GUID. With duplicate entries the first one returned is
		// used, so one toggle deletes only that one.
		List<ShoppingListModel> items = App.getInstance().getDaoSession().getShoppingListModelDao().queryBuilder()
				.where(ShoppingListModelDao.Properties.Origin.eq(Feature.Offers.name()))
				.where(ShoppingListModelDao.Properties.ArticleGuid.eq(articleGuid))
				.list();
		return items.isEmpty() ? null : items.get(0);
	}

	/**
	 * Opens the offer's detail screen when the module has DetailsEnabled.
	 */
	@Override
	public void onRowItemClick(AdapterView<?> parent, View view, int section, int row, long id) {
		if (PEConfigReader.getModuleByString(featureName).getBool("DetailsEnabled")) {
			Intent detailsIntent = new Intent(App.getInstance(), ArticleDetailActivity.class);
			// Started from the application context, so a new task is required.
			detailsIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			detailsIntent.putExtra("ARTICLEGUID", sections.get(section).get(row).articleGuid);
			detailsIntent.putExtra("CALLER_FEATURENAME", featureName);
			// Both the caller type and the shopping-list origin are Offers, the same origin under
			// which entries are stored above.
			detailsIntent.putExtra("CALLER_FEATURETYPE", Feature.Offers.name());
			detailsIntent.putExtra("SHOPPINGLISTORIGIN", Feature.Offers.name());
			App.getInstance().startActivity(detailsIntent);
		}
	}
}
