package de.rennemex.mlfbase.features;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import backend.Data;
import backend.Reply;
import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.ImageModel;
import de.rennemex.mlfbase.StandInTest;

/**
 * Helpers of the content screens' tests: a screen opened the way AppRouter opens it, a row tapped
 * and the screen it starts, and a variant of the config served by the backend stand-in.
 */
public abstract class ContentTest extends StandInTest {

    /** Opens the screen as AppRouter does: with the config module's name as CALLER_FEATURENAME. */
    protected <T extends Activity> T open(Class<T> screen, String featureName) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), screen);
        intent.putExtra("CALLER_FEATURENAME", featureName);
        return follow(screen, intent);
    }

    protected <T extends Activity> T follow(Class<T> screen, Intent intent) {
        T activity = Robolectric.buildActivity(screen, intent).setup().visible().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Taps the row at the position and returns the intent of the screen it started. */
    protected Intent tap(ListView list, int position) {
        list.getAdapter().getView(position, null, list).performClick();
        return nextStarted();
    }

    protected Intent nextStarted() {
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    protected static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    protected static String rowText(ListView list, int position, int id) {
        View row = list.getAdapter().getView(position, null, list);
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    /** Waits until an image whose URL contains the part has been loaded, and returns its URL. */
    protected static String loadedImage(String part) throws Exception {
        waitFor(() -> find(part) != null);
        return find(part);
    }

    private static String find(String part) {
        for (ImageModel image : App.getInstance().getDaoSession().getImageModelDao().loadAll()) {
            if (image.getURL().contains(part)) {
                return image.getURL();
            }
        }
        return null;
    }

    /**
     * Makes the backend stand-in serve its config with values of one module changed, given as key,
     * value, ...; a null value leaves the key out, and {{BASE}} in a value is the stand-in's address,
     * as in its data files.
     */
    protected void serveConfigWith(String module, String... keysAndValues) {
        backend.handle("/ConfigService.ashx", r -> {
            JsonObject config = backend.data.configJson(r.query("AppName"), backend.url());
            JsonObject section = config.getAsJsonObject(module);
            for (int i = 0; i < keysAndValues.length; i += 2) {
                section.remove(keysAndValues[i]);
                if (keysAndValues[i + 1] != null) {
                    section.addProperty(keysAndValues[i], keysAndValues[i + 1].replace(Data.BASE, backend.url()));
                }
            }
            return Reply.json(config);
        });
    }
}
