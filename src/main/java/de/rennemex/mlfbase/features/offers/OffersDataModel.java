/*
 * Plain serializable holder for one offer entry: its text, price, image, validity and detail
 * values as public strings, plus two int sort levels, an isHidden int and a showSection flag.
 */
package de.rennemex.mlfbase.features.offers;

import java.io.Serializable;

public class OffersDataModel implements Serializable{

	public long id;
	public String moduleName;
	public int sortLvl1;
	public int sortLvl2;
    public String bigTitle;
    public String subTitle;
    public String subTitle2;
    public String articleGuid;
    public String price;
    public String hersteller;
    public String imgGuid;
    public String imageUrl;
    public String theme;
    public String sectionOne;
    public String sectionTwo;
    public String validFrom;
    public String validUntil;
    public String detailAdditives;
    public String detailAllergens;
    public String detailNutrition;
    public String detailNutritionQuantity;
    public String detailText;
    public String emailBody;
    public String dictionaryObject;
    public int isHidden;
    /**
     * Starts as false on every new instance until code sets it.
     */
    public boolean showSection = false;
    
    
    
}
