package de.rennotia.android.sdk;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import backend.Backend;
import backend.Feedback;

/**
 * Starts the backend stand-in (with its feedback service) for each test and points the SDK at it.
 * The SDK does not need the app's Application class.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public abstract class FeedbackTestBase {
	protected Backend backend;

	@Before
	public void startBackend() throws Exception {
		backend = Backend.start(0);
		SdkConfig.setBaseHost(backend.url() + Feedback.PATH);
	}

	@After
	public void stopBackend() {
		backend.stop();
	}

	/** Logs in and posts a rating as the form does, without an image. */
	protected static void postRating(String json) throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		new ApiClient().loginIfNeeded(context);
		ApiClient.postRating(context, json, null, SdkConfig.getAccessToken(context));
	}

	/** Runs the main looper until the condition holds, while background tasks do their work. */
	protected static void waitFor(Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.call()) {
				return;
			}
			assertTrue("timed out", System.currentTimeMillis() < end);
			Thread.sleep(20);
		}
	}

	/** The views of the type below root, depth first; text views only where their text starts with text. */
	protected static <T extends View> List<T> find(View root, Class<T> type, String text) {
		List<T> found = new ArrayList<T>();
		if (type.isInstance(root) && (text == null || ((TextView) root).getText().toString().startsWith(text))) {
			found.add(type.cast(root));
		}
		if (root instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
				found.addAll(find(((ViewGroup) root).getChildAt(i), type, text));
			}
		}
		return found;
	}
}
