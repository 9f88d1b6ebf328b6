package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others;

/**
 * A message another user sent to this one.
 */
public class Message {
    Integer id;
    String message;
    String created;
    String senderId;
    String tag;

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated() {
        return created;
    }

    public String getSenderId() {
        return senderId;
    }

    public String getTag() {
        return tag;
    }
}
