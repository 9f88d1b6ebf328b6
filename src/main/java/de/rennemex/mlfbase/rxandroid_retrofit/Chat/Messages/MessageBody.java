/*
 * Request body for sending a chat message. The constructor takes app, sender, receiver, message
 * and hash, in an order that differs from the field declarations.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

public class MessageBody {
    String App;
    String Message;
    String Hash;
    String SenderId;
    String ReceiverId;



    public MessageBody(String app, String senderId, String receiverId, String message, String hash) {
        App = app;
        Message = message;
        Hash = hash;
        SenderId = senderId;
        ReceiverId = receiverId;
    }
}
