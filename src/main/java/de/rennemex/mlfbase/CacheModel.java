/*
 * Holds one CACHE_MODEL row as mutable fields that CacheModelDao moves to and from SQLite. The
 * Long id is the key and may be null until an insert assigns it. The six string fields are
 * nullable, while priority and the three long fields are primitives that read 0 until set.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "CACHE_MODEL".
 */
public class CacheModel {

    /**
     * Null until inserted; CacheModelDao then writes the SQLite row id here.
     */
    private Long id;
    private String featureName;
    private String featureType;
    private String category;
    private String URL;
    private String value;
    private String hash;
    /**
     * Stored in a NOT NULL INTEGER column through bindLong, so the int is widened to a long on
     * write and read back with getInt.
     */
    private int priority;
    /**
     * Like updateDate and lastUsed, a primitive long mapped to a NOT NULL INTEGER column; this
     * class gives the three values no unit or ordering rule, it only stores them.
     */
    private long createdDate;
    private long updateDate;
    private long lastUsed;

    public CacheModel() {
    }

    public CacheModel(Long id) {
        this.id = id;
    }

    /**
     * Parameter order equals the cursor order in CacheModelDao.readEntity, id at offset 0 through
     * lastUsed at offset 10.
     */
    public CacheModel(Long id, String featureName, String featureType, String category, String URL, String value, String hash, int priority, long createdDate, long updateDate, long lastUsed) {
        this.id = id;
        this.featureName = featureName;
        this.featureType = featureType;
        this.category = category;
        this.URL = URL;
        this.value = value;
        this.hash = hash;
        this.priority = priority;
        this.createdDate = createdDate;
        this.updateDate = updateDate;
        this.lastUsed = lastUsed;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureType() {
        return featureType;
    }

    public void setFeatureType(String featureType) {
        this.featureType = featureType;
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category;
    }

    public String getURL() {
        return URL;
    }

    public void setURL(String URL) {
        this.URL = URL;
    }

    public String getValue() {
        return value;
    }

    public void setValue(String value) {
        this.value = value;
    }

    public String getHash() {
        return hash;
    }

    public void setHash(String hash) {
        this.hash = hash;
    }

    public int getPriority() {
        return priority;
    }

    public void setPriority(int priority) {
        this.priority = priority;
    }

    public long getCreatedDate() {
        return createdDate;
    }

    public void setCreatedDate(long createdDate) {
        this.createdDate = createdDate;
    }

    public long getUpdateDate() {
        return updateDate;
    }

    public void setUpdateDate(long updateDate) {
        this.updateDate = updateDate;
    }

    public long getLastUsed() {
        return lastUsed;
    }

    public void setLastUsed(long lastUsed) {
        this.lastUsed = lastUsed;
    }
}
