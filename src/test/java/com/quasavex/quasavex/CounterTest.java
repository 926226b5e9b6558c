package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.support.v7.app.AlertDialog;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CounterTest {

    private static counter openCounter(Intent intent) {
        counter screen = Robolectric.buildActivity(counter.class, intent).setup().get();
        Backend.idle();
        screen.sendBroadcast(new Intent("android.net.conn.CONNECTIVITY_CHANGE"));
        Backend.idle();
        return screen;
    }

    @Test
    public void playOnAStartedQuizCountsDownThenOpensTheQuiz() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        Backend.seedHome("quiz-mega");
        Backend.seedQuiz("quiz-mega", "1", 5000);
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Backend.idle();
        Backend.withText(home.findViewById(R.id.quiz_list), "Play").performClick();
        Intent toCounter = shadowOf(home).getNextStartedActivity();
        assertEquals("quiz-mega", toCounter.getStringExtra("quiz_id"));

        counter screen = openCounter(toCounter);
        assertNotNull(Backend.withText(screen.getWindow().getDecorView(), "Good! Connected to Internet"));
        assertEquals(null, shadowOf(screen).getNextStartedActivity());

        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        Intent toQuiz = shadowOf(screen).getNextStartedActivity();
        assertEquals(quiz.class.getName(), toQuiz.getComponent().getClassName());
        assertEquals("quiz-mega", toQuiz.getStringExtra("quiz_id"));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void aQuizNotStartedShowsQuizOverAndReturnsHome() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        Backend.seedQuiz("quiz-old", "0", 5000);
        counter screen = openCounter(new Intent().putExtra("quiz_id", "quiz-old"));

        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
