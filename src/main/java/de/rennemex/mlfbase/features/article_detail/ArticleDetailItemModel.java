/*
 * Serializable plain data holder for one article's detail texts, keyed by articleGuid; every field
 * is a public string and stays null until assigned.
 */
package de.rennemex.mlfbase.features.article_detail;

import java.io.Serializable;

/**
 * Model Class for article details
 */
public class ArticleDetailItemModel implements Serializable{
    public String title;
    public String detailText;
    public String detailAdditives;
    public String detailAllergens;
    public String detailNutition;
    public String detailNutritionQuantity;
    public String articleGuid;
    public String emailBody;
    public String dictionaryObject;




}
