/*
 * Robolectric tests of the countdown screen counter: Home's Play opening it, the dialog for a quiz
 * not started, the timer that opens quiz once the end time passes, and connectivity loss and
 * destroy stopping that timer. Each test signs in through Backend and seeds Firestore documents.
 * Time moves only through the main looper's idleFor, so the 5 s countdown elapses without real
 * waiting. Started activities come from the shadow's queue, one per call, so null means nothing
 * further was started.
 */
package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {

    /**
     * Builds the screen through setup and lets queued work run. It then sends a connectivity
     * broadcast so the receiver reacts to the current network and the connected message appears.
     */
    private static counter openCounter(Intent intent) {
        counter screen = Robolectric.buildActivity(counter.class, intent).setup().get();
        Backend.idle();
        screen.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Backend.idle();
        return screen;
    }

    /** Opens a counter, then seeds its quiz: the countdown's 5 s are wall-clock time from now. */
    private static ActivityController<counter> seeded() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        ActivityController<counter> controller = Robolectric.buildActivity(counter.class, new Intent().putExtra("quiz_id", "quiz-mega")).setup();
        Backend.idle();
        // Seeding after setup means the quiz and counter documents reach the screen only after it
        // has started listening.
        Backend.seedQuiz("quiz-mega", "1", 5000);
        return controller;
    }

    /**
     * Advances the main looper's clock, running every delayed post and timer that falls due within
     * that span.
     */
    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /**
     * Each call consumes one queued start, so a second call after the quiz opens returns null
     * unless another start was made.
     */
    private static Intent opened(counter screen) {
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Sets the network (null: none) and hands the change to the screen's receiver. */
    private static void network(counter screen, NetworkInfo state) {
        shadowOf(screen.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(state);
        // The receiver gets a null intent, so it has only the network state set just above to go
        // on.
        screen.broadcastReceiver.onReceive(screen, null);
    }

    @Test
    public void playOnAStartedQuizCountsDownThenOpensTheQuiz() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        Backend.seedHome("quiz-mega");
        Backend.seedQuiz("quiz-mega", "1", 5000);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Backend.idle();
        // Play on the started quiz's row must hand quiz_id to counter.
        Backend.withText(home.findViewById(R.id.quiz_list), "Play").performClick();
        Intent toCounter = shadowOf(home).getNextStartedActivity();
        assertEquals("quiz-mega", toCounter.getStringExtra("quiz_id"));

        counter screen = openCounter(toCounter);
        assertNotNull(Backend.withText(screen.getWindow().getDecorView(), "Good! Connected to Internet"));
        // Nothing starts before the countdown ends.
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        // Six seconds covers the 5000 ms end time seeded above, with one second to spare.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent toQuiz = shadowOf(screen).getNextStartedActivity();
        assertEquals(quiz.class.getName(), toQuiz.getComponent().getClassName());
        assertEquals("quiz-mega", toQuiz.getStringExtra("quiz_id"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aQuizNotStartedShowsQuizOverAndReturnsHome() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        // started "0" makes this a quiz that is not running.
        Backend.seedQuiz("quiz-old", "0", 5000);
        counter screen = openCounter(new Intent().putExtra("quiz_id", "quiz-old"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void theCountdownWaitsForTheQuizAndItsEndTimeAndRunsOneTimer() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        // A stale eTime of 1 in prefs must not end the countdown early; the screen has to wait for
        // the seeded end time.
        Backend.prefs().edit().putLong("eTime", 1).commit();
        counter screen = openCounter(new Intent().putExtra("quiz_id", "quiz-mega"));
        // The quiz document arrives first with no counter, and the full seed follows, so the
        // screen sees the quiz before its end time exists.
        Backend.doc("newQuiz/quiz-mega").set(Backend.map("started", "1"));
        Backend.idle();
        Backend.seedQuiz("quiz-mega", "1", 5000);
        // A later change to the quiz fires its listener again; the single open at 6 s shows this
        // starts no second timer.
        Backend.doc("newQuiz/quiz-mega").update("title", "Mega Quiz");
        // At 3 s of the 5 s nothing has opened; after 6 s quiz opens exactly once.
        waitSeconds(3);
        assertNull(opened(screen));
        waitSeconds(3);
        assertEquals(quiz.class.getName(), opened(screen).getComponent().getClassName());
        assertNull(opened(screen));
    }

    @Test
    public void aLostConnectionStopsTheCountdownAndItsReturnRestartsIt() {
        counter screen = seeded().get();
        // Robolectric reports a connected network by default, and it is kept to restore the
        // connection later.
        NetworkInfo wifi = screen.getSystemService(ConnectivityManager.class).getActiveNetworkInfo();
        network(screen, wifi);
        // Being offline for six seconds, past the 5 s end time, must not open the quiz.
        network(screen, null);
        waitSeconds(6);
        // A brief reconnect followed by another loss checks that a restarted countdown is stopped
        // again.
        network(screen, wifi);
        Backend.idle();
        network(screen, null);
        waitSeconds(6);
        assertNull(opened(screen));
        // Only a lasting connection lets the countdown finish and open quiz.
        network(screen, wifi);
        waitSeconds(6);
        assertEquals(quiz.class.getName(), opened(screen).getComponent().getClassName());
    }

    @Test
    public void leavingTheCounterStopsItsTimerAndListeners() {
        ActivityController<counter> controller = seeded();
        network(controller.get(), controller.get().getSystemService(ConnectivityManager.class).getActiveNetworkInfo());
        Backend.idle();
        controller.pause().stop().destroy();
        // Clears the logs so that only output after destroy is checked.
        ShadowLog.reset();
        // After destroy, a changed question and six seconds must produce neither a started quiz
        // nor any log under the Ques tag.
        Backend.doc("newQuiz/quiz-mega/" + Backend.today() + "/0").update("question", "Changed");
        waitSeconds(6);
        assertNull(opened(controller.get()));
        assertTrue(ShadowLog.getLogsForTag("Ques").isEmpty());
    }
}
