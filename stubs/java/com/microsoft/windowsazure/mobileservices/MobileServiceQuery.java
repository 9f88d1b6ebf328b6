// Stand-in for the Azure Mobile Services Android SDK v1 query: GET {url}/tables/{name}?{parameters}
// &$orderby=..., the JSON array answer read with Gson into the table's row class.
package com.microsoft.windowsazure.mobileservices;

import android.util.Pair;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.ArrayList;
import java.util.List;

public class MobileServiceQuery<E> {

    private final MobileServiceTable<E> table;
    private final List<Pair<String, String>> parameters = new ArrayList<Pair<String, String>>();
    private final List<String> orderBy = new ArrayList<String>();

    MobileServiceQuery(MobileServiceTable<E> table) {
        this.table = table;
    }

    public MobileServiceQuery<E> parameter(String key, String value) {
        parameters.add(Pair.create(key, value));
        return this;
    }

    public MobileServiceQuery<E> orderBy(String field, QueryOrder order) {
        orderBy.add(field + (order == QueryOrder.Descending ? " desc" : " asc"));
        return this;
    }

    /**
     * Only the added parameters and $orderby are sent; the SDK's query also offers filters, paging
     * and projection through where(), top(), skip() and select(), none of which this stub has.
     */
    public void execute(final TableQueryCallback<E> callback) {
        List<Pair<String, String>> all = new ArrayList<Pair<String, String>>(parameters);
        if (!orderBy.isEmpty()) {
            all.add(Pair.create("$orderby", String.join(",", orderBy)));
        }
        final String url = table.client.getAppUrl() + "tables/" + table.name + MobileServiceClient.queryString(all);
        new Thread(new Runnable() {
            @Override
            public void run() {
                List<E> result = null;
                Exception error = null;
                ServiceFilterResponse response = null;
                try {
                    response = table.client.request("GET", url, null);
                    result = new Gson().fromJson(response.getContent(),
                            TypeToken.getParameterized(List.class, table.clazz).getType());
                    if (result == null) {
                        result = new ArrayList<E>();
                    }
                } catch (Exception e) {
                    error = e;
                }
                final List<E> r = result;
                final Exception ex = error;
                final ServiceFilterResponse res = response;
                table.client.getMainHandler().post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onCompleted(r, r == null ? -1 : r.size(), ex, res);
                    }
                });
            }
        }, "MobileServiceQuery").start();
    }
}
