package de.rennemex.mlfbase.features.ask_the_expert;

import static de.rennemex.mlfbase.features.chat.ChatServer.dialog;
import static de.rennemex.mlfbase.features.chat.ChatServer.message;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.List;

import de.rennemex.mlfbase.App;
import de.rennemex.mlfbase.R;
import de.rennemex.mlfbase.StandInTest;
import de.rennemex.mlfbase.features.chat.ChatServer;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.ChatMessage;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.CreateAnonymousMessageBody;
import de.rennemex.mlfbase.rxandroid_retrofit.Chat.Messages.MessageService;
import de.rennemex.mlfbase.utility.MD5Util;

public class AskTheExpertTest extends StandInTest {

    private List<JsonObject> questions() {
        // Messages are listed in the order they were asked. In the board test, index 0 is "Erste
        // Frage", index 1 the question to the other expert, and index 2 "Zweite Frage".
        return backend.store.list("survey.messages");
    }

    /** A question sent to the expert from another device, as the question screen sends it. */
    private static void ask(String expert, String text) throws Exception {
        // The call runs synchronously through execute(), so the message is stored before the test
        // goes on. The hash covers the anonymous sender, the expert and the text.
        App.getInstance().getSurveytRetrofit().create(MessageService.class).createAnonymous(new CreateAnonymousMessageBody(
                App.getInstance().APIKey, "AskTheExpert", "AskTheExpert", expert, text,
                MD5Util.createMessageHash("Anonymous", expert, text))).execute();
    }

    @Test
    public void questionToAnExpertIsSentAnonymouslyOnlyWithText() throws Exception {
        startApp(true);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AskTheExpertListActivity.class).putExtra("CALLER_FEATURENAME", "AskTheExpert");
        AskTheExpertListActivity topics = Robolectric.buildActivity(AskTheExpertListActivity.class, intent).setup().get();
        assertEquals("Frag den Experten", topics.getTitle().toString());
        ListView list = topics.findViewById(R.id.list);
        assertEquals(2, list.getAdapter().getCount());
        View row = list.getAdapter().getView(0, null, list);
        assertEquals("Fragen zu Wein", ((TextView) row.findViewById(R.id.subText)).getText().toString());
        row.performClick();
        Intent detail = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        // The first topic row passes its expert article's guid, x-1, on to the question screen.
        assertEquals("x-1", detail.getStringExtra("ARTICLEGUID"));

        AskTheExpertDetailActivity question = Robolectric.buildActivity(AskTheExpertDetailActivity.class, detail).setup().get();
        assertEquals("Weinberater", question.getTitle().toString());
        EditText text = question.findViewById(R.id.ase_question_text);
        Button send = question.findViewById(R.id.ase_send);
        // Send stays disabled while the text is empty or only whitespace.
        assertFalse(send.isEnabled());
        text.setText("   ");
        assertFalse(send.isEnabled());

        // a service that does not know the app's key answers with an error: retry once it does
        App.getInstance().initSurveyService("unknown-key", backend.url());
        text.setText("Welcher Wein passt zu Fisch? ");
        assertTrue(send.isEnabled());
        send.performClick();
        waitFor(() -> dialog() != null);
        assertEquals("Die Frage wurde nicht gesendet.", message(dialog()));
        assertTrue(questions().isEmpty());

        App.getInstance().initSurveyService("survey-app-key", backend.url());
        // The positive button retries the same text once the valid key is set again.
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        waitFor(() -> "Danke für Ihre Frage!".equals(message(dialog())));
        JsonObject sent = questions().get(0);
        assertEquals("9101", sent.get("receiverId").getAsString());
        assertEquals("Anonymous", sent.get("senderId").getAsString());
        // The trailing space is gone, so the question is sent trimmed, and after success the field
        // is cleared.
        assertEquals("Welcher Wein passt zu Fisch?", sent.get("message").getAsString());
        assertEquals("", text.getText().toString());
    }

    /**
     * Sends a down, a halfway move and an up, 20 ms apart, along the row's vertical middle
     * starting 200 px in. A positive dx swipes right and a negative dx swipes left. The events go
     * through the activity, so the list receives them as it would from a finger.
     */
    private void swipe(AskTheExpertDashboardDetailActivity board, View row, float dx) {
        long t = SystemClock.uptimeMillis();
        int[] at = new int[2];
        row.getLocationInWindow(at);
        float x = at[0] + 200, y = at[1] + row.getHeight() / 2f;
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, x + dx / 2, y, 0));
        board.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x + dx, y, 0));
    }

    @Test
    public void expertBoardShowsQuestionsInOrderTagsDeletesAndReceivesNewOnes() throws Exception {
        // The kiosk flag is committed synchronously before startApp, so the app starts in kiosk
        // mode.
        App.preferences.edit().putBoolean(App.KioskEnabledKey, true).commit();
        startApp(true);
        ask("9101", "Erste Frage");
        ask("9102", "Frage an jemand anderen");
        ask("9101", "Zweite Frage");
        // the kiosk's expert list, whose row opens the expert's board
        Intent start = new Intent(RuntimeEnvironment.getApplication(), AskTheExpertDashboardListActivity.class).putExtra("CALLER_FEATURENAME", "AskTheExpertDashboard");
        AskTheExpertDashboardListActivity experts = Robolectric.buildActivity(AskTheExpertDashboardListActivity.class, start).setup().get();
        ListView expertList = experts.findViewById(R.id.list);
        // The expert list fills asynchronously, so the test waits until both experts are listed.
        waitFor(() -> expertList.getAdapter() != null && expertList.getAdapter().getCount() == 2);
        expertList.getAdapter().getView(0, null, expertList).performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        ActivityController<AskTheExpertDashboardDetailActivity> controller = Robolectric.buildActivity(AskTheExpertDashboardDetailActivity.class, intent).setup();
        AskTheExpertDashboardDetailActivity board = controller.get();
        ListView list = board.findViewById(R.id.messagesContainer);
        // The board for expert 9101 holds only that expert's two questions, oldest first, and
        // leaves out the one sent to 9102.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        assertEquals("Erste Frage", ((ChatMessage) list.getAdapter().getItem(0)).getMessage());
        assertEquals("Zweite Frage", ((ChatMessage) list.getAdapter().getItem(1)).getMessage());
        // Opening the board leaves a stored observer record for 9101 that is marked active.
        JsonObject observer = backend.store.list("survey.observers").get(0);
        assertEquals("9101", observer.get("observerId").getAsString());
        assertTrue(observer.get("active").getAsBoolean());

        // The looper is idled so the list has laid out its rows before their window positions are
        // read for the swipes.
        shadowOf(Looper.getMainLooper()).idle();
        // A right swipe on the first row tags message 0 "marked". A left swipe on the second row
        // tags "Zweite Frage", stored at index 2, "archived".
        swipe(board, list.getChildAt(0), 300);
        waitFor(() -> questions().get(0).get("tag").getAsString().equals("marked"));
        assertEquals("marked", questions().get(0).get("tag").getAsString());
        swipe(board, list.getChildAt(1), -300);
        waitFor(() -> questions().get(2).get("tag").getAsString().equals("archived"));
        assertEquals("archived", questions().get(2).get("tag").getAsString());

        // a long press on the first question asks before deleting it
        View first = list.getChildAt(0);
        int[] at = new int[2];
        first.getLocationInWindow(at);
        long t = SystemClock.uptimeMillis();
        // Only a down event is sent, and the looper is then advanced one second, past Android's
        // long-press timeout, so the press counts as a long press.
        board.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, at[0] + 50, at[1] + 10, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals("Diese Frage löschen?", message(dialog()));
        dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Deleting sets the stored message's deleted flag and leaves the board with one question.
        waitFor(() -> questions().get(0).get("deleted").getAsBoolean() && list.getAdapter().getCount() == 1);
        assertTrue(questions().get(0).get("deleted").getAsBoolean());
        assertEquals(1, list.getAdapter().getCount());

        // a new question arrives by push: the app fetches it for the board in front
        ask("9101", "Dritte Frage");
        // The push names message id 4, the fourth message stored, and fetching it adds a second
        // row to the board.
        ChatServer.push("{\"peack-type\":\"AskTheExpert\",\"peack-chatmessageid\":\"4\",\"peack-action\":\"insert\"}");
        waitFor(() -> list.getAdapter().getCount() == 2);
        assertEquals("Dritte Frage", ((ChatMessage) list.getAdapter().getItem(1)).getMessage());

        // leaving the board ends the observer, coming back starts it again
        controller.pause().stop();
        waitFor(() -> !observer.get("active").getAsBoolean());
        assertFalse(observer.get("active").getAsBoolean());
        controller.restart().start().resume();
        waitFor(() -> observer.get("active").getAsBoolean());
        assertTrue(observer.get("active").getAsBoolean());
    }
}
