/*
 * Holds one row of BEACON_MODEL as mutable fields, read and written by BeaconModelDao through the
 * constructors, getters and setters. Its key is a nullable Long, so a new instance can be built
 * without an id and receive one when it is inserted. Besides the key it carries eleven nullable
 * strings and one int, and no accessor adds logic.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "BEACON_MODEL".
 */
public class BeaconModel {

    /**
     * Maps to the _id INTEGER PRIMARY KEY column; stays null before the first insert, after which
     * BeaconModelDao.updateKeyAfterInsert stores the assigned row id here.
     */
    private Long id;
    private String id1;
    private String id2;
    private String id3;
    private String message;
    private String title;
    private String featureName;
    private String featureParam;
    private String titleAnalytics;
    private String closeButtonText;
    private String regionEntrySound;
    private String regionExitSound;
    /**
     * Primitive int, so 0 until set; its column is NOT NULL and it is the only column the DAO
     * reads without a null check.
     */
    private int penaltyInMinutes;

    /**
     * Gives an empty object that the DAO's readEntity overload taking an existing instance can
     * fill through the setters.
     */
    public BeaconModel() {
    }

    /**
     * Sets only the key, leaving every string null and penaltyInMinutes at 0.
     */
    public BeaconModel(Long id) {
        this.id = id;
    }

    /**
     * Parameter order matches the cursor positions read by BeaconModelDao.readEntity, id at offset
     * 0 through penaltyInMinutes at offset 12.
     */
    public BeaconModel(Long id, String id1, String id2, String id3, String message, String title, String featureName, String featureParam, String titleAnalytics, String closeButtonText, String regionEntrySound, String regionExitSound, int penaltyInMinutes) {
        this.id = id;
        this.id1 = id1;
        this.id2 = id2;
        this.id3 = id3;
        this.message = message;
        this.title = title;
        this.featureName = featureName;
        this.featureParam = featureParam;
        this.titleAnalytics = titleAnalytics;
        this.closeButtonText = closeButtonText;
        this.regionEntrySound = regionEntrySound;
        this.regionExitSound = regionExitSound;
        this.penaltyInMinutes = penaltyInMinutes;
    }

    public Long getId() {
        return id;
    }

    /**
     * Passing null leaves the _id parameter unbound on the next insert, so SQLite picks the row
     * id.
     */
    public void setId(Long id) {
        this.id = id;
    }

    public String getId1() {
        return id1;
    }

    public void setId1(String id1) {
        this.id1 = id1;
    }

    public String getId2() {
        return id2;
    }

    public void setId2(String id2) {
        this.id2 = id2;
    }

    public String getId3() {
        return id3;
    }

    public void setId3(String id3) {
        this.id3 = id3;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getFeatureName() {
        return featureName;
    }

    public void setFeatureName(String featureName) {
        this.featureName = featureName;
    }

    public String getFeatureParam() {
        return featureParam;
    }

    public void setFeatureParam(String featureParam) {
        this.featureParam = featureParam;
    }

    public String getTitleAnalytics() {
        return titleAnalytics;
    }

    public void setTitleAnalytics(String titleAnalytics) {
        this.titleAnalytics = titleAnalytics;
    }

    public String getCloseButtonText() {
        return closeButtonText;
    }

    public void setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
    }

    public String getRegionEntrySound() {
        return regionEntrySound;
    }

    public void setRegionEntrySound(String regionEntrySound) {
        this.regionEntrySound = regionEntrySound;
    }

    public String getRegionExitSound() {
        return regionExitSound;
    }

    public void setRegionExitSound(String regionExitSound) {
        this.regionExitSound = regionExitSound;
    }

    public int getPenaltyInMinutes() {
        return penaltyInMinutes;
    }

    public void setPenaltyInMinutes(int penaltyInMinutes) {
        this.penaltyInMinutes = penaltyInMinutes;
    }
}
