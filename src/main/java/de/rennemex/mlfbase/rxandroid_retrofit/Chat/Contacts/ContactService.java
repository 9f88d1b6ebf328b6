/*
 * Retrofit interface for the chat contact endpoints. Create, refresh, relocate and dismiss post a
 * ContactBody, while isAvailable queries by app and user id. Every call returns the raw
 * ResponseBody for the caller to interpret.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Contacts;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface ContactService {
    /**
     * These paths begin with a slash, so Retrofit resolves them against the host root of the base
     * URL and drops any path segment the base URL carries.
     */
    @POST("/Contact/Create")
    Call<ResponseBody> create(@retrofit2.http.Body ContactBody body);

    @GET("/Contact/IsAvailable?")
    Call<ResponseBody> isAvailable(@Query("app") String app, @Query("userId") String userId);

    @POST("/Contact/Refresh")
    Call<ResponseBody> refresh(@retrofit2.http.Body ContactBody body);


    @POST("/Contact/Relocate")
    Call<ResponseBody> relocate(@retrofit2.http.Body ContactBody body);


    @POST("/Contact/Dismiss")
    Call<ResponseBody> dismiss( @retrofit2.http.Body ContactBody body);

}
