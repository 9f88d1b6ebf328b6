// Stand-in for the Azure Mobile Services Android SDK v1 table query callback.
package com.microsoft.windowsazure.mobileservices;

import java.util.List;

public interface TableQueryCallback<E> {
    void onCompleted(List<E> result, int count, Exception exception, ServiceFilterResponse response);
}
