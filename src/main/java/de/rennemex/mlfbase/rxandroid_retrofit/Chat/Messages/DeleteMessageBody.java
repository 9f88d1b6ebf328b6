package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

public class DeleteMessageBody {
    String App;
    String MessageId;

    public DeleteMessageBody(String app, String messageId) {
        App = app;
        MessageId = messageId;
    }
}
