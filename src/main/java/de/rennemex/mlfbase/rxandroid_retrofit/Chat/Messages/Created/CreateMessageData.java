package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created;

/**
 * Answer of /Message/Create and /Message/CreateAnonymous.
 */
public class CreateMessageData {
    Integer messageId;
    String created;

    public Integer getMessageId() {
        return messageId;
    }

    public String getCreated() {
        return created;
    }
}
