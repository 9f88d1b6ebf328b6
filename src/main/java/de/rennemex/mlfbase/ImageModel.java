/*
 * Holds one image record as a mutable object: a nullable Long key, nullable URL and hash strings,
 * and two long values, modified and expirationDate, each with a getter and setter.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "IMAGE_MODEL".
 */
public class ImageModel {

    /**
     * Null until stored; ImageModelDao sets it from the row id after insert.
     */
    private Long id;
    private String URL;
    private String hash;
    private long modified;
    private long expirationDate;

    public ImageModel() {
    }

    public ImageModel(Long id) {
        this.id = id;
    }

    /**
     * Parameter order follows the table's column order, which readEntity relies on.
     */
    public ImageModel(Long id, String URL, String hash, long modified, long expirationDate) {
        this.id = id;
        this.URL = URL;
        this.hash = hash;
        this.modified = modified;
        this.expirationDate = expirationDate;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public long getModified() {
        return modified;
    }

    public void setModified(long modified) {
        this.modified = modified;
    }

    public long getExpirationDate() {
        return expirationDate;
    }

    public void setExpirationDate(long expirationDate) {
        this.expirationDate = expirationDate;
    }
}
