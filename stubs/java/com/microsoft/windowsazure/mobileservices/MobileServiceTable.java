// Stand-in for the Azure Mobile Services Android SDK v1 table: a named table whose rows map to
// the given class; queries start from parameter(..), insert(..) POSTs a row to {url}/tables/{name}
// and hands back the row the service stored.
package com.microsoft.windowsazure.mobileservices;

import com.google.gson.Gson;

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

    public void insert(final E element, final TableOperationCallback<E> callback) {
        final String url = client.getAppUrl() + "tables/" + name;
        final String body = new Gson().toJson(element);
        new Thread(new Runnable() {
            @Override
            public void run() {
                E result = null;
                Exception error = null;
                ServiceFilterResponse response = null;
                try {
                    response = client.request("POST", url, body);
                    result = new Gson().fromJson(response.getContent(), clazz);
                } catch (Exception e) {
                    error = e;
                }
                final E r = result;
                final Exception ex = error;
                final ServiceFilterResponse res = response;
                client.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(r, ex, res);
                    }
                });
            }
        }, "MobileServiceInsert").start();
    }
}
