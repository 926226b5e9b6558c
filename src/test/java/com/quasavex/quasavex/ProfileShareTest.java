/*
 * Robolectric tests of Profile and Share, each opened by clicking its button on Home so the intent
 * is the one Home builds. Profile must show the user's stored fields, write edits to the user
 * document and report "Saved" or "Not saved" in a dialog. A destroyed Profile must stop updating.
 * Share must create a referral link, cache it in prefs as share_url, reuse it on a second open and
 * send it through a chooser.
 */
package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.FirebaseFirestore;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class ProfileShareTest {

    /** Opens the screen behind one of Home's buttons, as the user does. */
    private static <T extends Activity> T openFromHome(Class<T> screen, String button) {
        // The full user document supplies every field Profile shows: name, phone, e-mail and
        // payout number.
        Backend.signIn("name", "asha", "phone", "9876543210", "email", "asha@mail.example", "paytm", "9000000000",
                "balance", "0", "lives", "1", "fast_cash", "0");
        Backend.seedHome("quiz-mega");
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Backend.idle();
        // Finds the button by its visible text and checks that Home started the expected screen
        // before building it from that very intent.
        Backend.withText(home.getWindow().getDecorView(), button).performClick();
        Intent intent = shadowOf(home).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        T activity = Robolectric.buildActivity(screen, intent).setup().get();
        Backend.idle();
        return activity;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void profileShowsTheUserAndSavesTheChanges() {
        Profile profile = openFromHome(Profile.class, "Profile");
        assertEquals("asha", text(profile, R.id.Amount));
        assertEquals("9876543210", text(profile, R.id.amount));
        assertEquals("asha@mail.example", text(profile, R.id.email));
        assertEquals("9000000000", text(profile, R.id.paytm_phone));

        ((EditText) profile.findViewById(R.id.Amount)).setText("Asha K");
        ((EditText) profile.findViewById(R.id.paytm_phone)).setText("9111111111");
        profile.findViewById(R.id.save).performClick();
        Backend.idle();

        // The edited name and paytm are saved, and the unedited email is still present after the
        // save.
        Map<String, Object> user = Backend.read("user/" + Backend.USER);
        assertEquals("Asha K", user.get("name"));
        assertEquals("9111111111", user.get("paytm"));
        assertEquals("asha@mail.example", user.get("email"));
        // The latest dialog must be showing and contain the text "Saved".
        Dialog saved = ShadowDialog.getLatestDialog();
        assertTrue(saved.isShowing());
        assertTrue(Backend.texts(saved.getWindow().getDecorView()).contains("Saved"));
    }

    @Test
    public void shareMakesTheReferralLinkOnceAndSendsIt() {
        Share share = openFromHome(Share.class, "Share");
        String link = text(share, R.id.link);
        // The link must use https, and the same string is what Share stores under share_url.
        assertTrue(link, link.startsWith("https://"));
        assertEquals(link, Backend.prefs().getString("share_url", null));

        Backend.withText(share.getWindow().getDecorView(), "Share").performClick();
        Intent chooser = shadowOf(share).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        // The sent text embeds the exact link shown on screen.
        assertTrue(send.getStringExtra(Intent.EXTRA_TEXT).contains("Use my link " + link + " to sign up."));

        // A fresh Share screen must show the same link, so it is not made a second time.
        Share again = Robolectric.buildActivity(Share.class).setup().get();
        Backend.idle();
        assertEquals(link, text(again, R.id.link));
    }

    @Test
    public void aClosedProfileStopsListeningAndARefusedSaveSaysSo() {
        Profile profile = openFromHome(Profile.class, "Profile");
        // A second Profile is opened and destroyed, and a later name change must leave its name
        // view at "asha".
        ActivityController<Profile> closed = Robolectric.buildActivity(Profile.class).setup();
        Backend.idle();
        closed.pause().stop().destroy();
        Backend.doc("user/" + Backend.USER).update("name", "Ravi");
        Backend.idle();
        assertEquals("asha", text(closed.get(), R.id.Amount));

        // With writes to the user document refused, saving must bring the save button back, hide
        // the progress view and show "Not saved".
        FirebaseFirestore.getInstance().refuseWrites("user/" + Backend.USER);
        profile.findViewById(R.id.save).performClick();
        Backend.idle();
        assertEquals(View.VISIBLE, profile.findViewById(R.id.save).getVisibility());
        assertEquals(View.GONE, profile.findViewById(R.id.progress).getVisibility());
        assertTrue(Backend.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("Not saved"));
    }

    @Test
    public void shareSendsNothingBeforeTheLinkExists() {
        Backend.signIn("name", "asha");
        // Only create runs and the user has just a name, so no link exists yet; share(null) must
        // then start nothing.
        Share share = Robolectric.buildActivity(Share.class).create().get();
        share.share(null);
        assertNull(shadowOf(share).getNextStartedActivity());
    }
}
