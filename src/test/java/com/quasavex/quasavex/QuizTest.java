/*
 * Robolectric tests of the quiz screen: eleven timed questions read from today's seeded documents,
 * a wrong answer first using a life and then eliminating, a retry dialog when the lives write
 * fails, and the result screen. Time moves only through the main looper's idleFor, so each
 * question's 20 s wait passes at once. Lives are kept both in prefs and in the user document, and
 * the tests check that the two agree.
 */
package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class QuizTest {

    /**
     * Stores the same lives in the user document and in prefs and seeds a countdown of 0 ms. A
     * null lives removes the prefs key and stores null in the document.
     */
    private static quiz openQuiz(String lives) {
        Backend.signIn("name", "asha", "balance", "0", "lives", lives, "fast_cash", "0");
        Backend.prefs().edit().putString("lives", lives).commit();
        Backend.seedQuiz("quiz-mega", "1", 0);
        quiz screen = Robolectric.buildActivity(quiz.class, new Intent().putExtra("quiz_id", "quiz-mega")).setup().get();
        Backend.idle();
        return screen;
    }

    private static String text(quiz screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    private static void waitSeconds(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    /** Answers the shown question with the option of that id (or none) and waits for the next. */
    private static void answer(quiz screen, int option) {
        // Option 0 clicks nothing, which the tests treat like a wrong answer.
        if (option != 0) {
            screen.findViewById(option).performClick();
        }
        // The two waits, 12 s then 8 s, make 20 s in all, one question's cycle.
        waitSeconds(12);
        waitSeconds(8);
    }

    @Test
    public void playsElevenTimedQuestionsThenOpensTheResult() {
        quiz screen = openQuiz("1");
        // Questions run from 1 to 11; the seed also writes document 0, which is not what the first
        // screen shows.
        assertEquals("Question1/11", text(screen, R.id.ques_id));
        assertEquals("Question text 1", text(screen, R.id.question));
        assertEquals("B1", text(screen, R.id.option2));
        // The online count reads " 1", with a leading space.
        assertEquals(" 1", text(screen, R.id.onlineUser));

        answer(screen, R.id.option2);
        assertEquals("Question2/11", text(screen, R.id.ques_id));
        assertEquals("Question text 2", text(screen, R.id.question));
        // Changing question 1 after it has passed must not alter the question now shown.
        Backend.doc("newQuiz/quiz-mega/" + Backend.today() + "/1").update("question", "Changed");
        Backend.idle();
        assertEquals("Question text 2", text(screen, R.id.question));

        // No answer on question 2 uses the single life, stored as "0" in the user document,
        // without eliminating yet.
        answer(screen, 0);
        assertEquals("0", Backend.read("user/" + Backend.USER).get("lives"));
        assertEquals("", text(screen, R.id.eliminated));

        Intent next = null;
        // Waits up to 400 s in one-second steps for the result screen, well over the 180 s the
        // nine remaining questions take at 20 s each.
        for (int second = 0; second < 400 && next == null; second++) {
            waitSeconds(1);
            next = shadowOf(screen).getNextStartedActivity();
        }
        assertEquals("Eliminated", text(screen, R.id.eliminated));
        assertEquals(result.class.getName(), next.getComponent().getClassName());
        assertEquals("quiz-mega", next.getStringExtra("quiz_id"));
        assertEquals(2, Backend.prefs().getInt("score", -1));
        assertEquals("0", Backend.prefs().getString("lives", null));
    }

    @Test
    public void aWrongAnswerUsesTheLifeAndTheNextEliminates() {
        quiz screen = openQuiz("1");
        // A wrong first answer with one life shows "x0", stores "0" in prefs and in the user
        // document, and play moves on to question 2.
        answer(screen, R.id.option1);
        assertEquals("x0", text(screen, R.id.lives));
        assertEquals("0", Backend.prefs().getString("lives", null));
        assertEquals("0", Backend.read("user/" + Backend.USER).get("lives"));
        assertEquals("", text(screen, R.id.eliminated));
        assertEquals("Question2/11", text(screen, R.id.ques_id));

        // The next wrong answer eliminates and disables the options.
        answer(screen, R.id.option3);
        assertEquals("Eliminated", text(screen, R.id.eliminated));
        assertFalse(screen.findViewById(R.id.option1).isEnabled());
    }

    @Test
    public void withoutALifeTheFirstWrongAnswerEliminates() {
        // With lives "0", the first wrong answer eliminates at once and lives stay "0" in both
        // places.
        quiz screen = openQuiz("0");
        answer(screen, R.id.option4);
        assertEquals("Eliminated", text(screen, R.id.eliminated));
        assertEquals("0", Backend.prefs().getString("lives", null));
        assertEquals("0", Backend.read("user/" + Backend.USER).get("lives"));
    }

    @Test
    public void withNoLivesStoredTheFirstWrongAnswerEliminates() {
        // With no lives stored at all, the first wrong answer eliminates just as with "0".
        quiz screen = openQuiz(null);
        answer(screen, R.id.option4);
        assertEquals("Eliminated", text(screen, R.id.eliminated));
    }

    @Test
    public void aFailedLivesWriteWaitsForTryAgain() {
        quiz screen = openQuiz("1");
        screen.findViewById(R.id.option1).performClick();
        FirebaseFirestore.getInstance().clearPersistence(); // the lives update finds no user
        // submitanswer runs while the store is empty, and the user document is restored only
        // afterwards, so that lives write fails.
        screen.submitanswer();
        Backend.doc("user/" + Backend.USER).set(Backend.map("lives", "1"));
        Backend.idle();
        // The failure leaves alertDialog showing and lives at "1"; its positive button retries,
        // and the write of "0" then succeeds.
        assertTrue(screen.alertDialog.isShowing());
        assertEquals("1", Backend.read("user/" + Backend.USER).get("lives"));
        screen.alertDialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Backend.idle();
        assertFalse(screen.alertDialog.isShowing());
        assertEquals("0", Backend.read("user/" + Backend.USER).get("lives"));
    }

    @Test
    public void theResultShowsTheScoreAndLivesAndBackReturnsHome() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        // score is put as an int and lives as a string, the types result reads them with.
        Backend.prefs().edit().putInt("score", 7).putString("lives", "1").commit();
        result screen = Robolectric.buildActivity(result.class, new Intent().putExtra("quiz_id", "quiz-mega")).setup().get();

        assertNotNull(Backend.withText(screen.getWindow().getDecorView(), "Score: 7"));
        assertNotNull(Backend.withText(screen.getWindow().getDecorView(), "Lives: 1"));
        // Back from the result must start Home.
        screen.onBackPressed();
        assertEquals(Home.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
    }
}
