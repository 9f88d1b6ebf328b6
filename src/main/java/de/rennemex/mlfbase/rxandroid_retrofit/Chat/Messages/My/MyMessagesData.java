package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My;

import java.util.List;

/**
 * Answer of /Message/MyMessages.
 */
public class MyMessagesData {
    List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}
