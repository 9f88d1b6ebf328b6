/*
 * Holds one push record as a mutable object: a nullable Long key, five nullable strings
 * (featureName, featureParam, title, message, closeButtonText), three boolean flags and a long
 * dateTimeReceived. PushModelDao builds it with the full constructor when reading rows and reads
 * it back through the getters when binding a statement.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "PUSH_MODEL".
 */
public class PushModel {

    /**
     * Null until the DAO inserts the object and copies the row id in.
     */
    private Long id;
    private String featureName;
    private String featureParam;
    private String title;
    private String message;
    private String closeButtonText;
    /**
     * The three flags start as false on a fresh object and are stored as 0 or 1.
     */
    private boolean dialogOpened;
    private boolean moduleWithMarkOpened;
    private boolean isBeaconNotification;
    /**
     * Primitive, so it is 0 until set and maps to a NOT NULL column.
     */
    private long dateTimeReceived;

    public PushModel() {
    }

    public PushModel(Long id) {
        this.id = id;
    }

    /**
     * Parameter order is the table's column order, which lets readEntity pass cursor values in
     * sequence; swapping two of the String arguments would still compile but would mix up fields.
     */
    public PushModel(Long id, String featureName, String featureParam, String title, String message, String closeButtonText, boolean dialogOpened, boolean moduleWithMarkOpened, boolean isBeaconNotification, long dateTimeReceived) {
        this.id = id;
        this.featureName = featureName;
        this.featureParam = featureParam;
        this.title = title;
        this.message = message;
        this.closeButtonText = closeButtonText;
        this.dialogOpened = dialogOpened;
        this.moduleWithMarkOpened = moduleWithMarkOpened;
        this.isBeaconNotification = isBeaconNotification;
        this.dateTimeReceived = dateTimeReceived;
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

    public String getFeatureParam() {
        return featureParam;
    }

    public void setFeatureParam(String featureParam) {
        this.featureParam = featureParam;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getCloseButtonText() {
        return closeButtonText;
    }

    public void setCloseButtonText(String closeButtonText) {
        this.closeButtonText = closeButtonText;
    }

    /**
     * Uses a get prefix rather than is, and the DAO calls it by this name when binding slot 7.
     */
    public boolean getDialogOpened() {
        return dialogOpened;
    }

    public void setDialogOpened(boolean dialogOpened) {
        this.dialogOpened = dialogOpened;
    }

    public boolean getModuleWithMarkOpened() {
        return moduleWithMarkOpened;
    }

    public void setModuleWithMarkOpened(boolean moduleWithMarkOpened) {
        this.moduleWithMarkOpened = moduleWithMarkOpened;
    }

    public boolean getIsBeaconNotification() {
        return isBeaconNotification;
    }

    public void setIsBeaconNotification(boolean isBeaconNotification) {
        this.isBeaconNotification = isBeaconNotification;
    }

    public long getDateTimeReceived() {
        return dateTimeReceived;
    }

    public void setDateTimeReceived(long dateTimeReceived) {
        this.dateTimeReceived = dateTimeReceived;
    }
}
