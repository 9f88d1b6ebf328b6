package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get;

/**
 * Answer of /Message/Get.
 */
public class GetMessage {
    Integer id;
    String message;
    String receiverId;
    String created;
    String tag;

    public Integer getId() {
        return id;
    }

    public String getMessage() {
        return message;
    }

    public String getReceiverId() {
        return receiverId;
    }

    public String getCreated() {
        return created;
    }

    public String getTag() {
        return tag;
    }
}
