/*
 * Retrofit interface for the chat message endpoints. Create and createAnonymous post a body and
 * return CreateMessageData. get fetches one message by app and message id, and otherMessages and
 * myMessages fetch a user's message lists for an app. Delete and tag return the raw ResponseBody
 * for the caller to check.
 */
package de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages;

import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Created.CreateMessageData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Get.GetMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.My.MyMessagesData;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.Others.OtherMessagesData;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.http.Body;
import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Query;

public interface MessageService {
    @POST("/Message/Create")

    Call<CreateMessageData> create(@Body MessageBody body);

    @POST("/Message/Delete")
    Call<ResponseBody> delete(@Body DeleteMessageBody body);

    @GET("/Message/Get?")
    Call<GetMessage> get(@Query("app") String app,@Query("messageId") String messageId);

    /**
     * Unlike myMessages, this call also sends a messageId, passed as an int here while get takes
     * it as a String.
     */
    @GET("/Message/OtherMessages?")
    Call<OtherMessagesData> otherMessages(@Query("app") String app,@Query("userId") String userId, @Query("messageId") int messageId);

    @GET("/Message/MyMessages?")
    Call<MyMessagesData> myMessages(@Query("app") String app,@Query("userId") String userId);

    @POST("/Message/Tag")
    Call<ResponseBody> tag(@Body TagMessageBody body);
    @POST("/Message/CreateAnonymous")
    Call<CreateMessageData> createAnonymous(@Body CreateAnonymousMessageBody body);
}
