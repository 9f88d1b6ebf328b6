// Stand-in for the Azure Mobile Services Android SDK v1 custom API callback.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.JsonElement;

public interface ApiJsonOperationCallback {
    void onCompleted(JsonElement jsonObject, Exception exception, ServiceFilterResponse response);
}
