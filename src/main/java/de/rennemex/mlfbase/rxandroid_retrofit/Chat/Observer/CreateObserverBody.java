package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Observer;

public class CreateObserverBody {
    String app;
    String observerId;
    String deviceId;
    String featureName;
    String deviceToken;

    public CreateObserverBody(String app, String observerId, String deviceId, String featureName, String deviceToken) {
        this.app = app;
        this.observerId = observerId;
        this.deviceId = deviceId;
        this.featureName = featureName;
        this.deviceToken = deviceToken;
    }
}
