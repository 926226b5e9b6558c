/*
 * Robolectric tests of Home. They cover the user's name, balance and lives and the day's quiz list
 * from seeded Firestore documents, the defaults written for a user with missing fields, the
 * overflow menu's targets, referral credit, listener lifetime across Profile and destroy, and the
 * Register state of a quiz not started. Each test signs in before openHome, which seeds only the
 * time and quiz documents. Started activities are taken from the shadow queue one per call.
 */
package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.WindowManagerGlobal;
import android.widget.ListView;
import android.widget.TextView;

import io.branch.referral.Branch;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class HomeTest {

    /**
     * Seeds the time document and two shown quizzes, one of them the started quiz-mega. It then
     * builds Home and lets its listeners deliver.
     */
    private Home openHome() {
        Backend.seedHome("quiz-mega");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Backend.idle();
        return home;
    }

    private static String text(Home home, int id) {
        return ((TextView) home.findViewById(id)).getText().toString();
    }

    @Test
    public void showsTheUserAndTodaysQuizzes() {
        Backend.signIn("name", "asha", "balance", "120", "lives", "2", "fast_cash", "1");
        Home home = openHome();

        // The name shows in the view with id Amount; the balance text takes "Rs. " with a space
        // and the pool prize "Rs." without one.
        assertEquals("asha", text(home, R.id.Amount));
        assertEquals("Rs. 120", text(home, R.id.Balance));
        assertEquals("2", text(home, R.id.lives));
        assertEquals("Next Quiz", text(home, R.id.nextQuiz));
        assertEquals("Rs.500", text(home, R.id.pool_prize));
        List<String> texts = Backend.texts(home.findViewById(R.id.quiz_list));
        // The quiz with entry fee 0 shows "Free", and the started one with fee 10 shows "10" and a
        // Play button.
        assertTrue(texts.toString(), texts.containsAll(java.util.Arrays.asList("Daily Free", "Free", "Mega Quiz", "10", "Play")));

        // Setting test1 to "1" turns the heading to "Quiz Started" and makes the playQuiz button
        // visible.
        Backend.doc("time/todaytime").set(Backend.map("time", "9:00 PM", "test1", "1", "pool_prize", "800"));
        Backend.idle();
        assertEquals("Quiz Started", text(home, R.id.nextQuiz));
        assertEquals(View.VISIBLE, home.findViewById(R.id.playQuiz).getVisibility());

        android.view.ViewGroup list = home.findViewById(R.id.quiz_list);
        // Clicks the Mega Quiz row first, so the playQuiz intent then carries its id quiz-mega.
        for (int row = 0; row < list.getChildCount(); row++) {
            if (Backend.texts(list.getChildAt(row)).contains("Mega Quiz")) {
                list.getChildAt(row).performClick();
            }
        }
        home.findViewById(R.id.playQuiz).performClick();
        Intent toCounter = shadowOf(home).getNextStartedActivity();
        assertEquals(counter.class.getName(), toCounter.getComponent().getClassName());
        assertEquals("quiz-mega", toCounter.getStringExtra("quiz_id"));
    }

    @Test
    public void writesDefaultsForAUserWithoutBalanceLivesOrFastCash() {
        // Only a name is stored, so Home must add balance "0" and lives "1" as strings and
        // fast_cash as the number 0.
        Backend.signIn("name", "ravi");
        openHome();

        Map<String, Object> user = Backend.read("user/" + Backend.USER);
        assertEquals("0", user.get("balance"));
        assertEquals("1", user.get("lives"));
        assertEquals(0, user.get("fast_cash"));
    }

    @Test
    public void menuOpensHowToPlayContactUsAndMore() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "0", "fast_cash", "0");
        Home home = openHome();

        // Menu positions 0, 1 and 2 open how_to_play, an e-mail chooser and More.
        String[] expected = {how_to_play.class.getName(), Intent.ACTION_CHOOSER, More.class.getName()};
        for (int item = 0; item < expected.length; item++) {
            home.findViewById(R.id.ib_popup_menu).performClick();
            Backend.idle();
            // The popup menu is its own window, so its list is searched for in the last window
            // added.
            List<View> windows = WindowManagerGlobal.getInstance().getWindowViews();
            ListView menu = findList(windows.get(windows.size() - 1));
            menu.performItemClick(null, item, item);
            Backend.idle();
            Intent started = shadowOf(home).getNextStartedActivity();
            // Item 1 is a chooser wrapping an e-mail intent whose body carries the user's number
            // and the app version.
            if (item == 1) {
                assertEquals(expected[item], started.getAction());
                Intent email = started.getParcelableExtra(Intent.EXTRA_INTENT);
                String body = email.getStringExtra(Intent.EXTRA_TEXT);
                assertTrue(body, body.contains("Mobile Number:" + Backend.USER) && body.contains("App Version1.0"));
            } else {
                assertEquals(expected[item], started.getComponent().getClassName());
            }
        }
    }

    /**
     * Depth-first over visible views only, and null when the window holds no ListView.
     */
    private static ListView findList(View window) {
        for (View view : Backend.views(window)) {
            if (view instanceof ListView) {
                return (ListView) view;
            }
        }
        return null;
    }

    @Test
    public void aReferralCreditEarnsALifeAndFastCash() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "2", "fast_cash", "1");
        // One referral credit before Home opens is redeemed: lives go from 2 to 3 and fast_cash
        // from 1 to 2, both written as numbers, and the credit count drops to 0.
        Branch.getInstance().addCredits(1);
        openHome();

        Map<String, Object> user = Backend.read("user/" + Backend.USER);
        assertEquals(3, user.get("lives"));
        assertEquals(2, user.get("fast_cash"));
        assertEquals(0, Branch.getInstance().getCredits());
        assertEquals("Fast Cash & Lives Credited Successfully!", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void listenersComeBackAfterProfileAndStopAtDestroy() {
        Backend.signIn("name", "", "balance", "0", "lives", "1", "fast_cash", "0");
        Backend.seedHome("quiz-mega");
        ActivityController<Home> controller = Robolectric.buildActivity(Home.class).setup();
        Home home = controller.get();
        Backend.idle();
        Backend.withText(home.getWindow().getDecorView(), "Profile").performClick();
        // Going to Profile and back runs stop then restart, after which a lives change must still
        // reach the screen.
        controller.pause().stop().restart().start().resume();
        Backend.doc("user/" + Backend.USER).update("lives", "4");
        Backend.idle();
        assertEquals("4", text(home, R.id.lives));

        // After destroy, neither the user change nor the time change reaches the views, which keep
        // "4" and "9:00 PM".
        controller.pause().stop().destroy();
        Backend.doc("user/" + Backend.USER).update("lives", "5");
        Backend.doc("time/todaytime").update("time", "10:00 PM");
        Backend.idle();
        assertEquals("4", text(home, R.id.lives));
        assertEquals("9:00 PM", text(home, R.id.time));
    }

    @Test
    public void aQuizNotYetStartedShowsRegisterThatStartsNoQuiz() {
        Backend.signIn("name", "asha", "balance", "0", "lives", "1", "fast_cash", "0");
        Home home = openHome();
        // Setting started to "0" on a shown quiz switches its button to Register and shows the rs
        // view in the same row.
        Backend.doc("newQuiz/quiz-mega").update("started", "0");
        Backend.idle();
        View register = Backend.withText(home.findViewById(R.id.quiz_list), "Register");
        assertEquals(View.VISIBLE, ((View) register.getParent()).findViewById(R.id.rs).getVisibility());
        // Register must start no activity.
        register.performClick();
        assertNull(shadowOf(home).getNextStartedActivity());
    }
}
