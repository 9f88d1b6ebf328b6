// Stand-in for the Azure Mobile Services Android SDK v1 table operation callback.
package com.microsoft.windowsazure.mobileservices;

public interface TableOperationCallback<E> {
    void onCompleted(E entity, Exception exception, ServiceFilterResponse response);
}
