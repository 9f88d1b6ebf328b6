package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

public class TagMessageBody {
    String App;
    String MessageId;
    String Tag;

    public TagMessageBody(String app, String messageId, String tag) {
        App = app;
        MessageId = messageId;
        Tag = tag;
    }
}
