package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Observer;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.POST;

/**
 * Observers follow a survey question's answers on a device.
 */
public interface ObserverService {
    @POST("/Observer/Create")
    Call<ResponseBody> create(@Body CreateObserverBody body);

    /**
     * Only app, observerId and deviceId are read.
     */
    @POST("/Observer/Delete")
    Call<ResponseBody> delete(@Body CreateObserverBody body);
}
