/*
 * Drives the Redeem screen under Robolectric the way a user reaches it: openRedeem signs a user in
 * through Backend, opens Home, clicks its Redeem button and starts Redeem with the intent Home
 * fired. Each test then types into the amount and phone fields, presses buttons and waits with
 * Backend.idle or idleUntil until the pending work settles. Results are read back from the user
 * document, its redeem_history subcollection and the day's RedeemList collection. The tests that
 * redeem start OrderIdServer first, and one of them makes the server or chosen Firestore writes
 * fail.
 */
package com.quasavex.quasavex;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.ConscryptMode;

import payments.OrderIdServer;

// The order-id server speaks TLS through the JDK, which Conscrypt's EC parameters break.
@ConscryptMode(ConscryptMode.Mode.OFF)
@RunWith(RobolectricTestRunner.class)
public class RedeemTest {

    /** Opens Redeem from Home's redeem button, as the user does. */
    private static Redeem openRedeem(Object fastCash) {
        // The arguments alternate field names and values; balance is seeded as the string "120"
        // while fast_cash takes the caller's value.
        Backend.signIn("name", "asha", "balance", "120", "lives", "1", "fast_cash", fastCash);
        Backend.seedHome("quiz-mega");
        // setup() carries Home through create, start and resume; idle then runs the backend
        // callbacks it queued, so its views hold the user's data before the button is searched.
        Home home = Robolectric.buildActivity(Home.class).setup().get();
        Backend.idle();
        Backend.withText(home.getWindow().getDecorView(), "Redeem").performClick();
        // The intent Home passed to startActivity on the click; building Redeem from it gives
        // Redeem the same extras.
        Intent intent = shadowOf(home).getNextStartedActivity();
        Redeem redeem = Robolectric.buildActivity(Redeem.class, intent).setup().get();
        Backend.idle();
        return redeem;
    }

    private static void type(Redeem redeem, int id, String text) {
        ((EditText) redeem.findViewById(id)).setText(text);
    }

    /**
     * Only VISIBLE counts as the confirmation step being open; GONE and INVISIBLE both count as
     * closed.
     */
    private static boolean confirming(Redeem redeem) {
        return redeem.findViewById(R.id.confirmation_layout).getVisibility() == View.VISIBLE;
    }

    /**
     * Idles first so a snackbar posted by the click is on screen; the message is also the
     * assertion text, so a failure names the missing snack.
     */
    private static void assertSnack(Redeem redeem, String message) {
        Backend.idle();
        assertNotNull(message, Backend.withText(redeem.getWindow().getDecorView(), message));
    }

    /**
     * The listener fills the list while idle runs and is then removed, so the result is the
     * collection as of its last event and later writes leave it unchanged; clear() keeps only the
     * newest snapshot if several arrive.
     */
    private static List<DocumentSnapshot> documents(CollectionReference collection) {
        final List<DocumentSnapshot> documents = new ArrayList<>();
        ListenerRegistration registration = collection.addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException e) {
                documents.clear();
                documents.addAll(snapshot.getDocuments());
            }
        });
        Backend.idle();
        registration.remove();
        return documents;
    }

    private static List<DocumentSnapshot> history() {
        return documents(Backend.doc("user/" + Backend.USER).collection("redeem_history"));
    }

    /**
     * Types both phone fields and presses proceed_confirm without waiting; callers idle or assert
     * afterwards.
     */
    private static void confirm(Redeem redeem, String phone, String again) {
        type(redeem, R.id.phone, phone);
        type(redeem, R.id.phone_confirm, again);
        redeem.findViewById(R.id.proceed_confirm).performClick();
    }

    @Test
    public void redeemsFiftyOrMoreWithAnOrderIdAndWritesTheHistory() throws Exception {
        OrderIdServer.start();
        final Redeem redeem = openRedeem(0);
        assertNotNull(Backend.withText(redeem.getWindow().getDecorView(), "Rs.120"));
        assertNotNull(Backend.withText(redeem.getWindow().getDecorView(), "Fast Cash: 0"));

        type(redeem, R.id.amount, "60");
        redeem.findViewById(R.id.proceed).performClick();
        assertTrue(confirming(redeem));
        confirm(redeem, "9999999999", "9999999999");
        // Waits through the order-id round trip until a history entry exists and the confirmation
        // layout has closed.
        Backend.idleUntil(() -> !history().isEmpty() && !confirming(redeem));

        // 120 minus 60 leaves 60; the literal boxes to Integer, so this passes only if the balance
        // now reads back as a number, not the string it was seeded as.
        assertEquals(60, Backend.read("user/" + Backend.USER).get("balance"));
        Map<String, Object> entry = history().get(0).getData();
        assertEquals(60, entry.get("amount"));
        assertEquals("9999999999", entry.get("paytmNumber"));
        // The saved orderId is the server's last id followed by a carriage return.
        assertEquals(OrderIdServer.lastOrderId() + "\r", entry.get("orderId"));
        assertTrue(entry.get("redeemption_time") instanceof Date);
        // The day's RedeemList copy must equal the history entry apart from redeemption_time,
        // which is removed from both since the two timestamps need not match.
        List<DocumentSnapshot> list = documents(Backend.doc("RedeemList/redeem").collection(Backend.today()));
        Map<String, Object> listed = list.get(0).getData();
        listed.remove("redeemption_time");
        entry.remove("redeemption_time");
        assertEquals(entry, listed);
        assertTrue(list.get(0).getId().startsWith(Backend.USER + "-"));
        assertEquals("YOUR_PASSWORD", OrderIdServer.lastPassword());

        // With 60 left, 50 still meets the minimum and fits the balance, so the confirmation step
        // opens again.
        type(redeem, R.id.amount, "50");
        redeem.findViewById(R.id.proceed).performClick();
        assertEquals(View.VISIBLE, redeem.findViewById(R.id.proceed_confirm).getVisibility());
    }

    @Test
    public void aFailedRedemptionKeepsTheBalanceAndShowsTheError() throws Exception {
        OrderIdServer.start();
        final Redeem redeem = openRedeem(0);
        // Three failures are tried in turn on the same screen: the order-id request, the write
        // under RedeemList and the write under user/.
        Runnable[] failures = {OrderIdServer::failNext,
                () -> FirebaseFirestore.getInstance().refuseWrites("RedeemList"),
                () -> FirebaseFirestore.getInstance().refuseWrites("user/")};
        for (Runnable failure : failures) {
            failure.run();
            type(redeem, R.id.amount, "60");
            redeem.findViewById(R.id.proceed).performClick();
            confirm(redeem, "9999999999", "9999999999");
            // Waits for the screen's progress dialog to close before looking for the snack.
            Backend.idleUntil(() -> !redeem.dialog.isShowing());
            assertSnack(redeem, "Redeem failed. Please try again.");
            assertEquals(View.VISIBLE, redeem.findViewById(R.id.proceed_confirm).getVisibility());
            // String.valueOf lets this pass whether the balance is still the string "120" or the
            // number 120.
            assertEquals("120", String.valueOf(Backend.read("user/" + Backend.USER).get("balance")));
        }
        // None of the three failed attempts may leave a history entry.
        assertTrue(history().isEmpty());
    }

    @Test
    public void amountAndPhoneRulesAndFastCash() throws Exception {
        OrderIdServer.start();
        final Redeem redeem = openRedeem(0);
        // Each pair is an amount and the snack it must raise with balance 120 and no fast cash; 30
        // and 10 are both below 50 yet raise different messages.
        String[][] rules = {{"", "Please Enter Amount."}, {"500", "Invalid Amount"},
                {"30", "You don't have Fast Cash!"}, {"10", "Minimum amount is Rs. 50"}};
        for (String[] rule : rules) {
            type(redeem, R.id.amount, rule[0]);
            redeem.findViewById(R.id.proceed).performClick();
            assertSnack(redeem, rule[1]);
            assertFalse(confirming(redeem));
        }
        type(redeem, R.id.amount, "50");
        redeem.findViewById(R.id.proceed).performClick();
        assertTrue(confirming(redeem));
        // A mismatched pair, then a nine-digit number; both are rejected.
        for (String[] phones : new String[][] {{"9999999999", "9999999998"}, {"999999999", "999999999"}}) {
            confirm(redeem, phones[0], phones[1]);
            assertSnack(redeem, "Invalid Mobile Number.");
        }
        redeem.findViewById(R.id.cancel).performClick();
        assertFalse(confirming(redeem));

        // One fast cash now lets the 30 that was refused above go through.
        Backend.doc("user/" + Backend.USER).update("fast_cash", 1);
        Backend.idle();
        type(redeem, R.id.amount, "30");
        redeem.findViewById(R.id.proceed).performClick();
        assertTrue(confirming(redeem));
        confirm(redeem, "9999999999", "9999999999");
        Backend.idleUntil(() -> !history().isEmpty() && !confirming(redeem));
        Map<String, Object> user = Backend.read("user/" + Backend.USER);
        // Fast cash drops from 1 to 0 and the balance from 120 to 90.
        assertEquals(0, user.get("fast_cash"));
        assertEquals(90, user.get("balance"));
    }

    @Test
    public void historyListsTheRedemptionsNewestFirst() {
        Redeem redeem = openRedeem(0);
        // Two entries are written straight to Firestore, 1000 ms and 2000 ms after the epoch, so
        // their order is known.
        Backend.doc("user/" + Backend.USER + "/redeem_history/old").set(Backend.map("amount", 50,
                "paytmNumber", "9000000001", "status", "SUCCESS", "orderId", "ORDER-A", "redeemption_time", new Date(1000)));
        Backend.doc("user/" + Backend.USER + "/redeem_history/new").set(Backend.map("amount", 75,
                "paytmNumber", "9000000002", "status", "PENDING", "orderId", "ORDER-B", "redeemption_time", new Date(2000)));
        redeem.findViewById(R.id.history).performClick();
        Intent intent = shadowOf(redeem).getNextStartedActivity();
        History history = Robolectric.buildActivity(History.class, intent).setup().get();
        Backend.idle();

        RecyclerView list = history.findViewById(R.id.history_list);
        List<String> rows = new ArrayList<>();
        // Reads four text fields from each row the RecyclerView has laid out.
        for (int row = 0; row < list.getChildCount(); row++) {
            for (int id : new int[] {R.id.Amount, R.id.PaytmNumber, R.id.Status, R.id.OrderID}) {
                rows.add(((TextView) list.getChildAt(row).findViewById(id)).getText().toString());
            }
        }
        // The entry timed 2000 comes before the one timed 1000.
        assertEquals(Arrays.asList("75", "9000000002", "PENDING", "ORDER-B", "50", "9000000001", "SUCCESS", "ORDER-A"), rows);
    }
}
