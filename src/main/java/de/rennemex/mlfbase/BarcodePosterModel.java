/*
 * Holds one row of the BARCODE_POSTER_MODEL table as plain mutable fields that
 * BarcodePosterModelDao fills from a cursor and binds into statements. No accessor adds logic, so
 * values pass through unchanged.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "BARCODE_POSTER_MODEL".
 */
public class BarcodePosterModel {

    /**
     * Primary key of the row; its column is NOT NULL and the DAO uses the value as the key exactly
     * as given, so it has to be set before the entity is inserted.
     */
    private String articleGUID;
    private String featureName;
    private String articleNumber;
    private String itemTitle;
    private String URL;
    private String webUrlField;
    /**
     * Primitive, so it is never null and reads 0 until set; it maps to a NOT NULL INTEGER column.
     */
    private long scanDate;

    public BarcodePosterModel() {
    }

    public BarcodePosterModel(String articleGUID) {
        this.articleGUID = articleGUID;
    }

    /**
     * Argument order matches the column order the DAO reads, articleGUID at cursor offset 0
     * through scanDate at offset 6.
     */
    public BarcodePosterModel(String articleGUID, String featureName, String articleNumber, String itemTitle, String URL, String webUrlField, long scanDate) {
        this.articleGUID = articleGUID;
        this.featureName = featureName;
        this.articleNumber = articleNumber;
        this.itemTitle = itemTitle;
        this.URL = URL;
        this.webUrlField = webUrlField;
        this.scanDate = scanDate;
    }

    public String getArticleGUID() {
        return articleGUID;
    }

    public void setArticleGUID(String articleGUID) {
        this.articleGUID = articleGUID;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getArticleNumber() {
        return articleNumber;
    }

    public void setArticleNumber(String articleNumber) {
        this.articleNumber = articleNumber;
    }

    public String getItemTitle() {
        return itemTitle;
    }

    public void setItemTitle(String itemTitle) {
        this.itemTitle = itemTitle;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getWebUrlField() {
        return webUrlField;
    }

    public void setWebUrlField(String webUrlField) {
        this.webUrlField = webUrlField;
    }

    public long getScanDate() {
        return scanDate;
    }

    public void setScanDate(long scanDate) {
        this.scanDate = scanDate;
    }
}
