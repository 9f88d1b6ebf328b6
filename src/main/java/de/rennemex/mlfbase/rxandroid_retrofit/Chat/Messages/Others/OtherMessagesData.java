package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others;

import java.util.List;

/**
 * Answer of /Message/OtherMessages.
 */
public class OtherMessagesData {
    List<Message> messages;

    public List<Message> getMessages() {
        return messages;
    }
}
