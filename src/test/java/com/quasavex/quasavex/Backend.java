package com.quasavex.quasavex;

import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.SetOptions;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.robolectric.RuntimeEnvironment;

/**
 * Shared set-up of the tests and the start: signs a user in through prefs "MyPref" as sign-in
 * would, and puts the backend's documents into the backend stand-in.
 */
final class Backend {

    /**
     * A phone id, which ChangeString leaves unchanged, so it can serve directly as the user
     * document id.
     */
    static final String USER = "9876543210";

    private Backend() {
    }

    /** Empties the stores and the prefs, then signs USER in with the given fields. */
    static void signIn(Object... userFields) {
        // Both stores are emptied, so each test starts with no documents from an earlier test.
        FirebaseFirestore.getInstance().clearPersistence();
        FirebaseDatabase.getInstance().getReference().removeValue();
        // commit, not apply, so the sign-in is stored before any activity reads it.
        prefs().edit().clear().putString("userid_phone", USER).commit();
        doc("user/" + USER).set(map(userFields));
        // Runs the queued main-looper work, so the writes are in place before the test goes on.
        idle();
    }

    /** The home screen's data: the day's time document and two quizzes with show "1". */
    static void seedHome(String startedQuiz) {
        // test1 "0" means no quiz has started yet; HomeTest sets it to "1" to show "Quiz Started".
        doc("time/todaytime").set(map("time", "9:00 PM", "test1", "0", "pool_prize", "500"));
        doc("newQuiz/quiz-free").set(map("show", "1", "date", "12", "month", "Dec", "startTime", "9:00 PM",
                "amount", 500, "title", "Daily Free", "entryFee", 0, "started", "0", "quiz_id", "quiz-free"));
        // started "1" gives this row a Play button; "0" gives it Register instead.
        doc("newQuiz/" + startedQuiz).set(map("show", "1", "date", "12", "month", "Dec", "startTime", "8:00 PM",
                "amount", 1000, "title", "Mega Quiz", "entryFee", 10, "started", "1", "quiz_id", startedQuiz));
        idle();
    }

    /** A started quiz with its counter document and eleven questions for today. */
    static void seedQuiz(String quizId, String started, long countdownMs) {
        long now = System.currentTimeMillis();
        // The merge keeps fields that seedHome already wrote, such as title and show.
        doc("newQuiz/" + quizId).set(map("started", started, "quiz_id", quizId), SetOptions.merge());
        // endTime is countdownMs after the current wall-clock time, not after looper time.
        doc("newQuiz/" + quizId + "/" + today() + "/counter").set(map("endTime", new Date(now + countdownMs), "srvTime", new Date(now)));
        // Writes documents 0 through 11. Each answer is the option2 text, so option2 is always the
        // correct pick.
        for (int q = 0; q <= 11; q++) {
            doc("newQuiz/" + quizId + "/" + today() + "/" + q).set(map("question", "Question text " + q,
                    "option1", "A" + q, "option2", "B" + q, "option3", "C" + q, "option4", "D" + q, "answer", "B" + q));
        }
        idle();
    }

    /**
     * Formats yyyy-MM-dd in the JVM's default time zone.
     */
    static String today() {
        return new SimpleDateFormat("yyyy-MM-dd").format(new Date(System.currentTimeMillis()));
    }

    static SharedPreferences prefs() {
        // Mode 0 is MODE_PRIVATE, and "MyPref" is the file the app reads.
        return RuntimeEnvironment.getApplication().getSharedPreferences("MyPref", 0);
    }

    static DocumentReference doc(String path) {
        // Segments alternate collection and document. For example, "newQuiz/q/day/counter" gives
        // collection newQuiz, document q, collection day, document counter. An odd segment count
        // throws ArrayIndexOutOfBoundsException.
        String[] parts = path.split("/");
        DocumentReference ref = FirebaseFirestore.getInstance().collection(parts[0]).document(parts[1]);
        for (int i = 2; i < parts.length; i += 2) {
            ref = ref.collection(parts[i]).document(parts[i + 1]);
        }
        return ref;
    }

    /** The stored fields of a document, or null when it does not exist. */
    static Map<String, Object> read(String path) {
        // A one-element array, so the anonymous listener can hand its result out.
        final Map<String, Object>[] data = new Map[1];
        ListenerRegistration registration = doc(path).addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(DocumentSnapshot snapshot, FirebaseFirestoreException e) {
                data[0] = snapshot.exists() ? snapshot.getData() : null;
            }
        });
        // The first snapshot is delivered on the main looper, so idle has to run before the
        // listener is removed.
        idle();
        registration.remove();
        return data[0];
    }

    /**
     * Arguments alternate key and value. An odd count throws ArrayIndexOutOfBoundsException, a
     * non-String key throws ClassCastException, and a repeated key keeps its last value.
     */
    static Map<String, Object> map(Object... keysAndValues) {
        Map<String, Object> map = new HashMap<>();
        for (int i = 0; i < keysAndValues.length; i += 2) {
            map.put((String) keysAndValues[i], keysAndValues[i + 1]);
        }
        return map;
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for work done on background threads. */
    static void idleUntil(java.util.concurrent.Callable<Boolean> condition) throws Exception {
        // At most 500 rounds of 10 ms, about 5 s in all. It returns quietly even if the condition
        // never held, so callers must assert afterwards.
        for (int i = 0; i < 500 && !condition.call(); i++) {
            Thread.sleep(10);
            idle();
        }
    }

    /** Every visible view under root, root first, in layout order. */
    static List<View> views(View root) {
        List<View> views = new ArrayList<>();
        // A view that is not VISIBLE hides its whole subtree, even children that are themselves
        // visible.
        if (root.getVisibility() == View.VISIBLE) {
            views.add(root);
            if (root instanceof ViewGroup) {
                for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                    views.addAll(views(((ViewGroup) root).getChildAt(i)));
                }
            }
        }
        return views;
    }

    /** The first visible view under root that shows the text. */
    static View withText(View root, String text) {
        for (View view : views(root)) {
            // Matches the whole text exactly, so "Play now" does not match "Play".
            if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
                return view;
            }
        }
        // When nothing matches, a caller's performClick on the result throws NullPointerException.
        return null;
    }

    /** Every visible text under the view, in layout order. */
    static List<String> texts(View root) {
        List<String> texts = new ArrayList<>();
        for (View view : views(root)) {
            // Empty texts are skipped.
            if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
                texts.add(((TextView) view).getText().toString());
            }
        }
        return texts;
    }
}
