// Stand-in for the Azure Mobile Services Android SDK v1 sort order.
package com.microsoft.windowsazure.mobileservices;

public enum QueryOrder {
    Ascending, Descending
}
