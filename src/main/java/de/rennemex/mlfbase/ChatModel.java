/*
 * Holds one chat message as a plain mutable record: a nullable Long key, an int messageId, the
 * message text, a partnerId string, the isMe and isUnread flags and a long created value, each
 * read and written through a getter and setter pair. ChatModelDao builds it from cursor rows and
 * writes it back in the same field order.
 */
package de.rennemex.mlfbase;

/**
 * Entity mapped to table "CHAT_MODEL".
 */
public class ChatModel {

    /**
     * Stays null until the object is inserted; the DAO's updateKeyAfterInsert then sets it to the
     * new row id.
     */
    private Long id;
    private int messageId;
    private String message;
    private String partnerId;
    private boolean isMe;
    private boolean isUnread;
    private long created;

    public ChatModel() {
    }

    public ChatModel(Long id) {
        this.id = id;
    }

    /**
     * Argument order matches the column order, so readEntity can pass cursor values straight
     * through in sequence.
     */
    public ChatModel(Long id, int messageId, String message, String partnerId, boolean isMe, boolean isUnread, long created) {
        this.id = id;
        this.messageId = messageId;
        this.message = message;
        this.partnerId = partnerId;
        this.isMe = isMe;
        this.isUnread = isUnread;
        this.created = created;
    }

    public Long getId() {
        return id;
    }

    public void setId(Long id) {
        this.id = id;
    }

    public int getMessageId() {
        return messageId;
    }

    public void setMessageId(int messageId) {
        this.messageId = messageId;
    }

    public String getMessage() {
        return message;
    }

    public void setMessage(String message) {
        this.message = message;
    }

    public String getPartnerId() {
        return partnerId;
    }

    public void setPartnerId(String partnerId) {
        this.partnerId = partnerId;
    }

    public boolean getIsMe() {
        return isMe;
    }

    public void setIsMe(boolean isMe) {
        this.isMe = isMe;
    }

    public boolean getIsUnread() {
        return isUnread;
    }

    public void setIsUnread(boolean isUnread) {
        this.isUnread = isUnread;
    }

    public long getCreated() {
        return created;
    }

    public void setCreated(long created) {
        this.created = created;
    }
}
