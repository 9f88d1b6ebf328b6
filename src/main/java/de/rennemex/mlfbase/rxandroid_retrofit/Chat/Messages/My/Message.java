package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My;

/**
 * A message this user sent.
 */
public class Message {
    Integer id;
    String message;
    String created;
    String receiverId;

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getCreated() {
        return created;
    }

    public String getReceiverId() {
        return receiverId;
    }
}
