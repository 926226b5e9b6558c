/*
 * Runs the countdown screen for the quiz named in the intent, then opens the quiz screen. Three
 * live sources feed it: the started field of the quiz document, the day's counter document whose
 * endTime and srvTime are stored in preferences, and the realtime database's server-time offset.
 * counter() starts a timer only once a started value and a stored end time both exist, and later
 * changes rerun the offset listener through recount(). Eleven question documents are also watched,
 * to log them and raise a retry dialog on failure. A connectivity receiver starts the countdown on
 * the first connection, cancels it offline and resumes it on reconnect.
 */
package com.quasavex.quasavex;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;
import com.nispok.snackbar.Snackbar;

import java.text.SimpleDateFormat;
import java.util.Date;

import rjsv.circularview.CircleView;

import spencerstudios.com.bungeelib.Bungee;

public class counter extends AppCompatActivity {

    TextView quiz_begin;
    String startQuiz;
    FirebaseFirestore db;
    CircleView circleView1;
    /**
     * Filled from the stored epoch preference on each offset update; the listener in
     * countdown(date) uses a local variable of the same name.
     */
    long epoch;
    int i, secondsLeft;
    /**
     * A server-time estimate used only to derive the yyyy-MM-dd day key for the counter and
     * question documents.
     */
    double estimatedServerTimeMs_fetchques;
    /**
     * Set on each offset update: eTime is the stored end time, and millisLeft is the time from the
     * server estimate to it. counter() uses millisLeft as the timer length.
     */
    long millisLeft, eTime;
    long estimatedServerTimeMs;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    String quiz_id, date;
    FirebaseFirestore db_quiz;
    DocumentReference docRef_ques;
    boolean first_time;
    /**
     * One Firestore listener per question document, indexed by question number 0 to 10, matching
     * the loops that call fetchQues.
     */
    ListenerRegistration[] registration = new ListenerRegistration[11];
    ListenerRegistration registration_quiz, registration_counter;
    boolean notcounter;
    Home home;
    AlertDialog alertDialog;
    private FirebaseAnalytics mFirebaseAnalytics;
    Bundle start, fail, counter_finish, fail_ques_fetch, fail_server_time;
    AlertDialog alertDialog_quizOver;
    public static int TYPE_NOT_CONNECTED = 0;
    /**
     * True from the first connection until the timer finishes or the connection drops. While it is
     * true, changes to the quiz or counter document rerun the countdown through recount().
     */
    boolean counter_isrunning = false;
    /**
     * finish marks that the timer ran out, so a reconnect opens the quiz instead of restarting.
     * counter_fail and ques_fail record which failure the Try again button should retry.
     */
    boolean finish = false,  first_connect = true, counter_first_time = false, counter_fail  = false, ques_fail = false;
    CountDownTimer countDownTimer;
    /**
     * Kept so recount(), the timer's finish, the receiver and onDestroy can detach the same
     * server-offset listener from offsetRef.
     */
    ValueEventListener listner;
    DatabaseReference offsetRef;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_counter);
        StatusBarUtil.setTranslucent(this, 25);
        home = new Home();
        // Every Firestore path below is built from this id, so the activity needs the quiz_id
        // extra.
        quiz_id = getIntent().getStringExtra("quiz_id");
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // The five bundles are prebuilt analytics parameters, each logged as a SELECT_CONTENT
        // event at its point: countdown start, back press while counting, finish, question fetch
        // failure and server-time failure.
        start = new Bundle();
        start.putString(FirebaseAnalytics.Param.ITEM_ID, "counter");
        start.putString(FirebaseAnalytics.Param.ITEM_NAME, "counter_start");
        start.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");

        fail = new Bundle();
        fail.putString(FirebaseAnalytics.Param.ITEM_ID, "counter");
        fail.putString(FirebaseAnalytics.Param.ITEM_NAME, "counter_fail");
        fail.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");


        counter_finish = new Bundle();
        counter_finish.putString(FirebaseAnalytics.Param.ITEM_ID, "counter");
        counter_finish.putString(FirebaseAnalytics.Param.ITEM_NAME, "counter_finish");
        counter_finish.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");

        fail_ques_fetch = new Bundle();
        fail_ques_fetch.putString(FirebaseAnalytics.Param.ITEM_ID, "counter");
        fail_ques_fetch.putString(FirebaseAnalytics.Param.ITEM_NAME, "counter_fail_ques_fetch");
        fail_ques_fetch.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");

        fail_server_time = new Bundle();
        fail_server_time.putString(FirebaseAnalytics.Param.ITEM_ID, "counter");
        fail_server_time.putString(FirebaseAnalytics.Param.ITEM_NAME, "fail_server_time");
        fail_server_time.putString(FirebaseAnalytics.Param.CONTENT_TYPE, "activity");

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Check your internet connection and try again")
                .setTitle("Failed to start counter!");

        // Retries whichever failures were flagged: the server-offset countdown, the question
        // listeners, or both. Each flag is cleared before its retry, so a new failure can set it
        // again.
        builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (counter_fail)
                {
                    counter_fail = false;
                    countdown();
                }
                if (ques_fail)
                {
                    ques_fail = false;
                    // Recomputes the day key from a fresh offset before adding the eleven question
                    // listeners again; fetchQues removes each old listener first.
                    DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
                    offsetRef.addListenerForSingleValueEvent(new ValueEventListener() {
                        @Override
                        public void onDataChange(DataSnapshot snapshot) {
                            double offset = snapshot.getValue(Double.class);
                            estimatedServerTimeMs_fetchques = System.currentTimeMillis() + offset;
                            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                            date = dateFormat.format(new Date((long) estimatedServerTimeMs_fetchques));

                            for (i = 0; i < 11; i++) fetchQues(i, date);
                        }


                        @Override
                        public void onCancelled(DatabaseError error) {
                            System.err.println("Listener was cancelled");
                        }
                    });
                }

            }
        });
        alertDialog = builder.create();
        // Shown by counter() when the quiz has not started; its Ok button opens Home and closes
        // this screen.
        AlertDialog.Builder builder_quizOver = new AlertDialog.Builder(this);
         builder_quizOver.setMessage("The Quiz is now over.\n Comeback later!")
                .setTitle("Failed to start counter!");
         builder_quizOver.setPositiveButton("Ok", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                Intent intent = new Intent(counter.this, Home.class);
                startActivity(intent);
                finish();
            }
        });
         alertDialog_quizOver = builder_quizOver.create();
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // An end time left by an earlier quiz must not run this countdown.
        editor.remove("eTime").commit();
        Fonty.context(this).regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Quicksand-Regular.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();

        quiz_begin = findViewById(R.id.quiz_begin);
        db = FirebaseFirestore.getInstance();
        // startQuiz stays null until this listener fires; the offset listener doesn't call counter()
        // before then, and runs again when it comes.
        final DocumentReference docRef = db.collection("newQuiz").document(quiz_id);


        // Fires again on each change of the quiz document, so startQuiz follows the live started
        // field; a change while counting recomputes the timer.
        registration_quiz = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    return;
                }

                if (snapshot != null && snapshot.exists()) {
                    // A numeric 1 and the string "1" both become "1". A missing field gives the
                    // text "null", which counter() treats like any value other than "1" and shows
                    // the quiz-over dialog.
                    startQuiz = "" + snapshot.get("started");
                    if (counter_isrunning) {
                        recount();
                    }
                }
            }
        });


        circleView1 = findViewById(R.id.countertimer);
        // A one-time read, unlike the continuous listener in countdown(), used only to pick the
        // day key. It then starts watching that day's counter document and its eleven question
        // documents.
        DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        offsetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                // The offset is in milliseconds and is added to the device clock. For example, a
                // device time of 1,000,000 with an offset of 2,500 gives a server estimate of
                // 1,002,500.
                double offset = snapshot.getValue(Double.class);
                estimatedServerTimeMs_fetchques = System.currentTimeMillis() + offset;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                date = dateFormat.format(new Date((long) estimatedServerTimeMs_fetchques));
                countdown(date);
                for (i = 0; i < 11; i++) fetchQues(i, date);
            }


            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        });


        first_time = true;
        Fonty.setFonts(this);
    }

    /**
     * Watches the day's counter document and stores endTime, srvTime and their difference in
     * preferences, where the offset listener in countdown() reads them. For example, an endTime of
     * 10:05:00 and a srvTime of 10:00:00 store an epoch of 300000. The registration is kept in
     * registration_counter for onDestroy.
     */
    public void countdown(String date) {
        DocumentReference docRef = FirebaseFirestore.getInstance().collection("newQuiz").document(quiz_id).collection(date).document("counter");
        registration_counter = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    return;
                }

                if (snapshot != null && snapshot.exists()) {

                    Date eTime = snapshot.getDate("endTime");
                    Date sTime = snapshot.getDate("srvTime");
                    long epoch = eTime.getTime() - sTime.getTime();
                    System.out.println(epoch);
                    editor.putLong("eTime", eTime.getTime());
                    editor.putLong("sTime", sTime.getTime());
                    editor.putLong("epoch", epoch);
                    editor.commit();
                    // A new end time while counting reruns the offset listener, so millisLeft and
                    // the timer follow it.
                    if (counter_isrunning) {
                        recount();
                    }

                }
            }
        });

    }

    /**
     * Watches question document q of the given day. A listen error shows the retry dialog and sets
     * ques_fail. Any later event, with or without data, dismisses the dialog if it is showing and
     * logs the content.
     */
    public void fetchQues(final int q, String date) {
        db_quiz = FirebaseFirestore.getInstance();
        // registration keeps each question's listener; a retry removes the one it replaces.
        docRef_ques = db_quiz.collection("newQuiz").document(quiz_id).collection(date).document("" + q);
        if (registration[q] != null) {
            registration[q].remove();
        }
        registration[q] = docRef_ques.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w("Ques", "Listen failed.", e);
                    alertDialog.show();
                    ques_fail = true;
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, fail_ques_fetch);

                    return;
                }

                // Snapshots with pending local writes are labelled Local and all others Server;
                // the label appears only in the log line.
                String source = snapshot != null && snapshot.getMetadata().hasPendingWrites()
                        ? "Local" : "Server";

                if (alertDialog.isShowing()) {
                    alertDialog.dismiss();
                }

                if (snapshot != null && snapshot.exists()) {
                    Log.d("Ques", source + " data: " + snapshot.getData());
                } else {
                    Log.d("Ques", source + " data: null");
                }
            }
        });
    }

    /**
     * Attaches the continuous server-offset listener. Firebase calls it once on attach and again
     * on each offset change, and each call recomputes the remaining time and, once ready, restarts
     * the timer. The reference and listener are kept in fields for recount() and removal.
     */
    private void countdown() {
        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, start);
        offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        listner = offsetRef.addValueEventListener(new ValueEventListener() {
                    @Override
                    public void onDataChange(DataSnapshot snapshot) {
                        long offset = snapshot.getValue(Long.class);
                        estimatedServerTimeMs = System.currentTimeMillis() + offset;
                        // Defaults to 0 when countdown(date) has not stored this quiz's end time yet;
                        // counter() then waits below.
                        eTime = pref.getLong("eTime", 0);

                        epoch = pref.getLong("epoch", 0);
                        System.out.println(epoch);
                        // e.g. end 10:05:00 and server 10:04:00 give millisLeft=60000 and secondsLeft=60.
                        millisLeft = eTime - estimatedServerTimeMs;
                        secondsLeft = (int) (millisLeft / 1000);
                        // Without the quiz document or the end time, their listeners run this again
                        // when they come.
                        if (startQuiz != null && pref.contains("eTime")) {
                            counter();
                        }

                    }

                    @Override
                    public void onCancelled(DatabaseError error) {
                        System.err.println("Listener was cancelled");
                        mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, fail_server_time);
                        alertDialog.show();
                        counter_fail = true;
                    }
                });
    }

    /** Runs the offset listener again, so the countdown is computed with what has come since. */
    private void recount() {
        // Needs countdown() to have set offsetRef and listner first; the receiver's first
        // connection does that before counter_isrunning can be true.
        offsetRef.removeEventListener(listner);
        offsetRef.addValueEventListener(listner);
    }

    /**
     * Called only from the offset listener. It starts a one-second CountDownTimer for millisLeft
     * when startQuiz is "1", and otherwise shows the quiz-over dialog.
     */
    private void counter() {


        counter_isrunning = true;
        // Each run of the offset listener calls this again; the timer before is cancelled, so one
        // runs at a time.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (startQuiz.equals("1")) {
            // When the end time has already passed, millisLeft is zero or negative and the timer
            // goes straight to onFinish, opening the quiz.
            countDownTimer = new CountDownTimer(millisLeft, 1000) {
                public void onTick(long millisUntilFinished) {
                    counter_first_time = true;
                    // Progress is the seconds left on a 0..300 scale, matching a five-minute
                    // window; secondsLeft drops by one each tick.
                    circleView1.setProgressValue(secondsLeft);
                    circleView1.setMaximumValue(300);
                    circleView1.setMinimumValue(0);
                    secondsLeft--;

                }

                // Detaches the offset listener so no later update starts a new timer. finish lets
                // a reconnect open the quiz instead of counting again.
                public void onFinish() {
                    counter_isrunning = false;
                    mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, counter_finish);
                    finish = true;
                    Intent i = new Intent(counter.this, quiz.class);
                    offsetRef.removeEventListener(listner);
                    i.putExtra("quiz_id", quiz_id);
                    finish();
                    startActivity(i);
                    Bungee.fade(counter.this);
                }
            }.start();
        }
        else  alertDialog_quizOver.show();

    }

    /**
     * Drives the countdown from connectivity: it starts on the first connection, cancels the timer
     * when the connection is lost and starts again when it returns.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Gives 1 for any active network and 0 when there is none.
            int status = getConnectivityStatus(context);

            // Every broadcast shows a snackbar: a short one when connected and an indefinite one
            // when not.
            showSnack(status);
            if (status != TYPE_NOT_CONNECTED){
                // The countdown starts on the first connection broadcast; a reconnect restarts
                // the one a lost connection cancelled.
                if (first_connect) {
                    // counter_isrunning is set right after countdown(), before counter() has run,
                    // so document changes in the meantime already rerun the offset listener.
                    if (!counter_isrunning) {
                        notcounter = true;
                        countdown();
                        counter_isrunning = true;
                        first_connect = false;
                    }
                }
                else {
                    if (!finish && !counter_isrunning && !first_connect) {
                        notcounter = false;
                        recount();
                        counter_isrunning = true;

                    } else if (finish) {

                        // Reached once the countdown has finished; it makes the same hand-off to
                        // the quiz screen as onFinish.
                        Intent i = new Intent(counter.this, quiz.class);
                        offsetRef.removeEventListener(listner);
                        i.putExtra("quiz_id", quiz_id);
                        startActivity(i);
                        finish();
                        Bungee.fade(counter.this);
                    }
                }
            }
            else {
                if (counter_isrunning) {
                    // countDownTimer is null when the connection is lost before the offset came;
                    // the offset listener is added again on reconnect.
                    if (countDownTimer != null) {
                        countDownTimer.cancel();
                    }
                    // Detaching the listener keeps an offset update from starting a new timer
                    // while offline; recount() attaches it again on reconnect.
                    offsetRef.removeEventListener(listner);
                    counter_isrunning = false;

                } else counter_isrunning = false;

            }

        }
    };

    /**
     * The offline message uses LENGTH_INDEFINITE, so it stays up instead of timing out like the
     * connected one.
     */
    private void showSnack(int isConnected) {
        String message;

        if (isConnected != TYPE_NOT_CONNECTED) {

            message = "Good! Connected to Internet";


            Snackbar.with(getApplicationContext()) // context
                    .text(message)// text to display
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .show(this); // activity where it is displayed
        } else {
            message = "Sorry! Not connected to internet";

            Snackbar.with(getApplicationContext()) // context
                    .text(message)// text to display
                    .duration(Snackbar.SnackbarDuration.LENGTH_INDEFINITE)
                    .show(this); // activity where it is displayed


        }

    }

    /**
     * Listens for wifi state and connectivity change broadcasts. onStart and onResume both call
     * this, and onPause, onStop and onDestroy each unregister.
     */
    private void registerInternetCheckReceiver() {

        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");

        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * Returns 1 whenever an active network exists, and TYPE_NOT_CONNECTED (0) when there is none.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            return 1;
        }

        return TYPE_NOT_CONNECTED;
    }

    /**
     * Leaving while counting cancels the timer and logs the fail event. The try block absorbs the
     * case where counter_isrunning is set but no timer exists yet, as after the first connection
     * before the offset arrives.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        if (counter_isrunning)
        {
            try {
                countDownTimer.cancel();
                mFirebaseAnalytics.logEvent(FirebaseAnalytics.Event.SELECT_CONTENT, fail);
            }
            catch (Exception e){}
        }
        Intent i = new Intent(this, Home.class);
        finish();
        // Removes the question listeners; onDestroy releases them too.
        for (ListenerRegistration question : registration) {
            if (question != null) {
                question.remove();
            }
        }
        startActivity(i);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the timer and every listener, so nothing runs or opens the quiz after leaving.
        if (countDownTimer != null) {
            countDownTimer.cancel();
        }
        if (listner != null) {
            offsetRef.removeEventListener(listner);
        }
        for (ListenerRegistration question : registration) {
            if (question != null) {
                question.remove();
            }
        }
        // registration_quiz is always set in onCreate, unlike registration_counter, which exists
        // only after the day key was read.
        registration_quiz.remove();
        if (registration_counter != null) {
            registration_counter.remove();
        }
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.w("onDestroy", "onDestroy failed.", e);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        // Unregistering a receiver that was already removed throws. The catch logs it, which
        // covers onPause, onStop and onDestroy each trying to unregister.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.w("onStop", "onStop failed.", e);
        }
    }

    @Override
    public void onStart() {
        super.onStart();
        // Registers the receiver again on each return to the foreground, matching the unregister
        // calls in onPause and onStop.
        registerInternetCheckReceiver();
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerInternetCheckReceiver();
    }

    @Override
    protected void onPause() {
        super.onPause();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception e) {
            Log.w("onPause", "onPause failed.", e);
        }
    }
}
