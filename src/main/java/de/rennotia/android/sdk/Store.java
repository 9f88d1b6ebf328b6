/*
 * Holds the data of one store as a serializable bean, together with the image shown for it and the
 * form settings that decide which rating and comment fields appear. Stores sort by distance and
 * then by id, so a sorted list puts the nearest first. The image lives in a transient field behind
 * the DrawableProvider methods, which the image loader fills once a download ends. Static helpers
 * append the overall rating and comment sections to a form page and mark them when the store
 * requires them. The set of shown option ids is derived once from the question rules.
 */
package de.rennotia.android.sdk;

import android.content.Context;
import android.graphics.drawable.Drawable;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * 
 * Plain old Java object that contains all the information associated with a store.
 * 
 *
 */
public final class Store extends DrawableProvider implements Serializable, Comparable<Store> {


	private static final long serialVersionUID = -2511438236905671933L;
	
	public static enum ViewMode {STD_VIEW_MODE, STRETCHED_IMAGE_VIEW_MODE}
	
	/**
	 * The colour defaults to a resource colour, so a Context is needed; setColor replaces it
	 * later.
	 */
	public Store(Context context) {
		color = context.getResources().getColor(R.color.hy__green);
	}
	
	/**
	 * Orders by distance asc, then by storeId desc. Returns 0 only when both are equal.
	 */
	@Override
	public final int compareTo(Store another) {
		return compareDistance(another);
	}
	
	private String name;
	private String storeId;
	private String storeCode;
	private String chain;
	private String address;
	private String welcomeMessage;
	private String imageUrl;
	private String website;
	private String phone;
	private String fax;
	private String hours;
	private String city;
	private String previewImageUrl;
	/**
	 * New stores use the standard view mode until setViewMode changes it.
	 */
	private ViewMode viewMode = ViewMode.STD_VIEW_MODE;
	private String district;
	private String specials;
	private String description;
	private String openingHours;
	private String email;
	private String notice;
	private String json;

	private String category;
	private String houseNumber;
	private String street;
	private double latitude;
	private double longitude;
	/**
	 * Transient, so a serialized store comes back with no image and must load it again; getImage
	 * and both DrawableProvider methods use this field.
	 */
	private transient Drawable image;
	private boolean highlighted = false;
	private boolean hidden = false;
	private boolean inactive = false;
	private boolean ratingRequired = false;
	private boolean commentRequired = false;
	private boolean emailRequired = false;
	private boolean attachImageHidden = false;
	private boolean personalDataFormHidden = false;
	/**
	 * Unlike the other visibility flags, the declared timestamp starts hidden.
	 */
	private boolean declaredTimestampHidden = true;
	private boolean generalRatingHidden = false;
	private boolean premium;
	private boolean generalCommentHidden = false;
	private boolean reviewed = false;

    /**
     * Both lists start empty rather than null, so callers can iterate them before any setter runs.
     */
    private ArrayList<FormPage> ratings = new ArrayList<FormPage>();
    private ArrayList<ComparisonRule> questions = new ArrayList<ComparisonRule>();
    private int color;
    
    private double distance;
    private String country;
    
    /**
     * Public and read or written directly; there is no accessor for it.
     */
    public boolean favorite = false;

    
	private double getDistance() {
		return distance;
	}

	private HashSet<Integer> shownIds = null; // Never use this directly, retrieve it from the getter
	// Ids of all question options marked to be shown, built lazily

	final Set<Integer> getShownIds() {
		// The cache is built on the first call and never cleared, so changes to the questions or
		// their options after that are not reflected; setQuestions does not reset it either.
		if(shownIds == null) {
			// Initialize
			shownIds = new HashSet<Integer>();
			
			for(ComparisonRule r : getQuestions()) {
				for(ChoiceOption o : r.options) {
					if(o.type == ChoiceOption.ChoiceType.SHOW) {
						// Ids go into a set, so an id marked SHOW in several rules appears once.
						shownIds.add( o.id );
					}
				}
			}
		}
		
		return new HashSet<Integer>(shownIds); // Returns a copy, as it might be changed by the caller
	}
	
	private int compareDistance(Store another) {
		// Example: equal distances with ids "5" and "9" give 1, so 5 sorts after 9. 0 only for
		// equal distance and equal id. storeId must parse as an int, else this throws.
		final int id = Integer.parseInt(storeId), otherId = Integer.parseInt(another.storeId);
		return distance < another.distance ? -1 : (distance == another.distance ? (id < otherId ? 1 : (id == otherId ? 0 : -1)) : 1);
	}
	
	private void setDistance(double distance) {
		this.distance = distance;
	}

	private void setCategory(String category) {
		this.category = category;
	}

	

	static void addOverallRating(final Store store, final FormPage page, final Context  context) {
		// The page's section list is created if missing; each call appends another rating section,
		// so calling twice gives two.
		if(page.sections==null)
			page.sections = new ArrayList<FormSection>();
		
		final FormSection rating =  new FormSection();
			rating.description = context.getString(R.string.hy__main_overall_rating);
			// The star rating starts at 0.
			rating.hint = "0";
			// Required ratings get " *" appended to the localised title.
			if(store.ratingRequired) {
				rating.description += " *";
			}
			rating.elementType = "5_stars";
			rating.type = FormSection.SectionType.MAIN_RATING;
		page.sections.add(rating);
	}
	
	static void addOverallComment(final Store store, final FormPage page, final Context  context) {
		if(page.sections==null)
			page.sections = new ArrayList<FormSection>();
		
		final FormSection comment = new FormSection();
			comment.description = context.getString(R.string.hy__main_overall_comment);
			if(store.commentRequired) {
				comment.description += " *";
			}
			// Unlike the rating section, the comment section gets no hint.
			comment.elementType = "multiline_textfield";
			comment.type = FormSection.SectionType.MAIN_COMMENT;
		page.sections.add(comment);
	}
	
	
	private String getCategory() {
		return category;
	}

	private void setHouseNumber(String houseNumber) {
		this.houseNumber = houseNumber;
		// The address is rebuilt from both parts on each change. Java string concatenation turns a
		// null part into the text null, so with street "Main" set before any house number the
		// address reads "Main null" until setHouseNumber runs. Either setter also overwrites any
		// value set with setAddress.
		address = street + " " + houseNumber;
	}
	
	private String getHouseNumber() {
		return houseNumber;
	}

	private String getStreet() {
		return street;
	}

	private void setStreet(String street) {
		this.street = street;
		address = street + " " + houseNumber;
	}



	/**
	 * The key is ignored: a store has one image, and every key reads and writes the same field.
	 */
	@Override
	public Drawable getDrawable(int imgKey) {
		return image;
	}


	@Override
	public void setDrawable(Drawable d, int imgKey) {
		image = d;
	}

	public final String getName() {
		return name;
	}


	public final void setName(String name) {
		this.name = name;
	}


	public final String getStoreId() {
		return storeId;
	}


	public final void setStoreId(String storeId) {
		this.storeId = storeId;
	}


	public final String getStoreCode() {
		return storeCode;
	}


	private void setStoreCode(String storeCode) {
		this.storeCode = storeCode;
	}


	public final String getChain() {
		return chain;
	}

	private void setChain(String chain){
		this.chain=chain;
	}
	
	public final String getAddress() {
		return address;
	}


	public final void setAddress(String address) {
		this.address = address;
	}


	public final String getWelcomeMessage() {
		return welcomeMessage;
	}


	public final void setWelcomeMessage(String welcomeMessage) {
		this.welcomeMessage = welcomeMessage;
	}


	public final String getImageUrl() {
		return imageUrl;
	}


	public final void setImageUrl(String imageUrl) {
		this.imageUrl = imageUrl;
	}


	public final String getWebsite() {
		return website;
	}


	public final void setWebsite(String website) {
		this.website = website;
	}


	public final String getPhone() {
		return phone;
	}


	public final void setPhone(String phone) {
		this.phone = phone;
	}


	private String getFax() {
		return fax;
	}


	private void setFax(String fax) {
		this.fax = fax;
	}


	private String getHours() {
		return hours;
	}


	private void setHours(String hours) {
		this.hours = hours;
	}


	public final String getCity() {
		return city;
	}


	public final void setCity(String city) {
		this.city = city;
	}


	public final ViewMode getViewMode() {
		return viewMode;
	}


	public final void setViewMode(ViewMode viewMode) {
		this.viewMode = viewMode;
	}


	private double getLatitude() {
		return latitude;
	}


	private void setLatitude(double latitude) {
		this.latitude = latitude;
	}


	private double getLongitude() {
		return longitude;
	}


	private void setLongitude(double longitude) {
		this.longitude = longitude;
	}


	public final String getPreviewImageUrl() {
		return previewImageUrl;
	}


	public final void setPreviewImageUrl(String previewImageUrl) {
		this.previewImageUrl = previewImageUrl;
	}


	public final Drawable getImage() {
		return image;
	}


	private void setImage(Drawable image) {
		this.image = image;
	}


	public final boolean isHighlighted() {
		return highlighted;
	}


	public final void setHighlighted(boolean highlighted) {
		this.highlighted = highlighted;
	}


	private boolean isHidden() {
		return hidden;
	}


	private void setHidden(boolean hidden) {
		this.hidden = hidden;
	}


	private boolean isInactive() {
		return inactive;
	}


	private void setInactive(boolean inactive) {
		this.inactive = inactive;
	}

	public final boolean isRatingRequired() {
		return ratingRequired;
	}

	public final void setRatingRequired(boolean ratingRequired) {
		this.ratingRequired = ratingRequired;
	}

	public final boolean isCommentRequired() {
		return commentRequired;
	}

	public final void setCommentRequired(boolean commentRequired) {
		this.commentRequired = commentRequired;
	}

	public final boolean isEmailRequired() {
		return emailRequired;
	}


	public final void setEmailRequired(boolean emailRequired) {
		this.emailRequired = emailRequired;
	}


	public final boolean isAttachImageHidden() {
		return attachImageHidden;
	}


	public final void setAttachImageHidden(boolean attachImageHidden) {
		this.attachImageHidden = attachImageHidden;
	}


	private boolean isPersonalDataFormHidden() {
		return personalDataFormHidden;
	}


	public final void setPersonalDataFormHidden(boolean personalDataFormHidden) {
		this.personalDataFormHidden = personalDataFormHidden;
	}


	public final boolean isDeclaredTimestampHidden() {
		return declaredTimestampHidden;
	}


	public final void setDeclaredTimestampHidden(boolean declaredTimestampHidden) {
		this.declaredTimestampHidden = declaredTimestampHidden;
	}


	public final boolean isGeneralRatingHidden() {
		return generalRatingHidden;
	}


	public final void setGeneralRatingHidden(boolean generalRatingHidden) {
		this.generalRatingHidden = generalRatingHidden;
	}


	public final boolean isGeneralCommentHidden() {
		return generalCommentHidden;
	}


	public final void setGeneralCommentHidden(boolean generalCommentHidden) {
		this.generalCommentHidden = generalCommentHidden;
	}


	public final boolean isPremium() {
		return premium;
	}


	public final void setPremium(boolean premium) {
		this.premium = premium;
	}


	public final boolean isReviewed() {
		return reviewed;
	}


	public final void setReviewed(boolean reviewed) {
		this.reviewed = reviewed;
	}


	public final String getJson() {
		return json;
	}


	public final void setJson(String json) {
		this.json = json;
	}


	final String getDistrict() {
		return district;
	}


	public final void setDistrict(String district) {
		this.district = district;
	}


	private String getCountry() {
		return country;
	}


	public final void setCountry(String country) {
		this.country = country;
	}


	public final String getSpecials() {
		return specials;
	}


	public final void setSpecials(String specials) {
		this.specials = specials;
	}


	public final String getDescription() {
		return description;
	}


	public final void setDescription(String description) {
		this.description = description;
	}


	public final String getOpeningHours() {
		return openingHours;
	}


	public final void setOpeningHours(String openingHours) {
		this.openingHours = openingHours;
	}


	private String getEmail() {
		return email;
	}


	public final void setEmail(String email) {
		this.email = email;
	}


	private String getNotice() {
		return notice;
	}


	private void setNotice(String notice) {
		this.notice = notice;
	}


	/**
	 * Returns the live list, so changes made by the caller change this store.
	 */
	public final ArrayList<FormPage> getRatings() {
		return ratings;
	}


	public final void setRatings(ArrayList<FormPage> ratings) {
		this.ratings = ratings;
	}




	/**
	 * The live list, which getShownIds also reads when it first builds its cache.
	 */
	public final ArrayList<ComparisonRule> getQuestions() {
		return questions;
	}


	private void setQuestions(ArrayList<ComparisonRule> questions) {
		this.questions = questions;
	}


	public final int getColor() {
		return color;
	}


	public final void setColor(int color) {
		this.color = color;
	}




	
}
