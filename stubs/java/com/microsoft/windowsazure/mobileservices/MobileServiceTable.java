// Stand-in for the Azure Mobile Services Android SDK v1 table: a named table whose rows map to
// the given class; queries start from parameter(..).
package com.microsoft.windowsazure.mobileservices;

public class MobileServiceTable<E> {

    final MobileServiceClient client;
    final String name;
    final Class<E> clazz;

    MobileServiceTable(MobileServiceClient client, String name, Class<E> clazz) {
        this.client = client;
        this.name = name;
        this.clazz = clazz;
    }

    public MobileServiceQuery<E> parameter(String key, String value) {
        return new MobileServiceQuery<E>(this).parameter(key, value);
    }
}
