/*
 * Sends one delete request to the survey service, built from a Retrofit service interface, and
 * logs how it ends. The call runs asynchronously and nothing is returned to the caller.
 */
package de.rennemex.mlfbase.utility.ask_the_expert;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Observer.CreateObserverBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Observer.ObserverService;
import de.rennemex.mlfbase.utility.Logger;

import okhttp3.ResponseBody;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AskTheExpertUtils {

    /**
     * Ends this device's observer of an expert at the survey service, so its questions are no
     * longer pushed here. Fire and forget: the answer is only logged.
     */
    public static void deleteObserver(String observerId, String deviceId) {
        // Any exception while building the service or the call is logged and swallowed, so callers
        // never see an error.
        try {
            ObserverService observerService = App.getInstance().getSurveytRetrofit().create(ObserverService.class);
            // The body names the app's API key, the observer and the device. The two remaining
            // fields stay null for a delete.
            CreateObserverBody observer = new CreateObserverBody(App.getInstance().APIKey, observerId, deviceId, null, null);
            observerService.delete(observer).enqueue(new Callback<ResponseBody>() {
                @Override
                public void onResponse(Call<ResponseBody> call, Response<ResponseBody> response) {
                    // Every HTTP answer arrives here, error codes included, so a failed delete
                    // shows only as its code in the debug log.
                    Logger.LogDebug("deleteObserver Code:" + response.code());
                }

                @Override
                public void onFailure(Call<ResponseBody> call, Throwable t) {
                    Logger.LogDebug("deleteObserver onFailure:" + t.getMessage());
                }
            });
        } catch (Exception e) {
            Logger.LogError(e.getMessage());
        }
    }
}
