package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

public class CreateAnonymousMessageBody {
    String App;
    String FeatureType;
    String FeatureName;
    String ReceiverId;
    String Message;
    String Hash;

    public CreateAnonymousMessageBody(String app, String featureType, String featureName, String receiverId, String message, String hash) {
        App = app;
        FeatureType = featureType;
        FeatureName = featureName;
        ReceiverId = receiverId;
        Message = message;
        Hash = hash;
    }
}
