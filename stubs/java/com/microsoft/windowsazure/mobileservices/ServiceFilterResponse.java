// Stand-in for the Azure Mobile Services Android SDK v1 response: status code and body text.
package com.microsoft.windowsazure.mobileservices;

public class ServiceFilterResponse {

    private final int statusCode;
    private final String content;

    ServiceFilterResponse(int statusCode, String content) {
        this.statusCode = statusCode;
        this.content = content;
    }

    public int getStatusCode() {
        return statusCode;
    }

    public String getContent() {
        return content;
    }
}
