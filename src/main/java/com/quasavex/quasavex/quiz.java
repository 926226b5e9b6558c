/*
 * Runs one timed round of a daily quiz. It first reads an estimated server date, then listens to
 * one question document at a time in Firestore, gives the player twelve seconds to pick one of
 * four options, grades the pick, reveals the right option and loads the next question. A first
 * miss or timeout spends a stored life if one is left; a later miss, or one with no lives,
 * eliminates the player, after which questions keep advancing with the options disabled. Control
 * loops through fetchQues, timer, submitanswer, updateui and nextQues and back to fetchQues, and
 * all of them share id, score, lives, eliminated and first_wrong_answer. After the eleventh
 * question, score and lives are saved to SharedPreferences and the result screen opens, while a
 * presence node, an online counter and a connectivity receiver that blocks the screen offline run
 * alongside.
 */
package com.quasavex.quasavex;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.ValueEventListener;
import com.google.firebase.firestore.CollectionReference;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import libs.mjn.prettydialog.PrettyDialog;

import rjsv.circularview.CircleView;

public class quiz extends AppCompatActivity {

    CircleView circleView, circleView1;
    TextView question, quesid, textView_correct, textView_eliminated, avail_lives, onlineTextView;
    RadioButton option1, option2, option3, option4, opt;
    RadioGroup option;
    /**
     * Non-cancellable offline dialog, shown by broadcastReceiver while no network is active.
     */
    Dialog dialog;
    CountDownTimer countDownTimer;
    ConstraintLayout counterView, quizView;
    ImageView life_imageView;
    /**
     * Retry prompt, shown only when the lives write to Firestore fails.
     */
    AlertDialog alertDialog;
    PrettyDialog Dialog_Life, Dialog_eliminated, Dialog_rightanswer;
    SharedPreferences pref;
    SharedPreferences.Editor editor;

    CollectionReference ques;
    DocumentReference docRef;
    /**
     * Snapshot listener for the current question; fetchQues replaces it for each question and
     * onDestroy removes it.
     */
    ListenerRegistration registration;
    ValueEventListener onlineListener;
    FirebaseFirestore db;
    /**
     * Set when the lives write fails; the Try again button retries only while it is true.
     */
    boolean write_fail = false;
    boolean nointernet = true;
    int connection_number = 0;
    boolean dialog_show = false;
    /**
     * eliminated is decided anew in submitanswer for each question; once first_wrong_answer is
     * false, every later miss or timeout sets it to true.
     */
    Boolean eliminated = false, timerrunning;
    /**
     * rightanswer holds the current answer as text, which is compared with the chosen option's
     * text; date is the yyyy-MM-dd server day that names the question subcollection; lives stays a
     * string to match the stored pref.
     */
    String quiz_id, lives, rightanswer,date;
    /**
     * score rises on a right answer and on the first miss or timeout (see submitanswer); i feeds
     * the timer ring; id starts at 1 and fetchQues raises it after each fetch, so while question n
     * is shown it holds n + 1.
     */
    int score = 0, lives_int, i = 0, id = 1;
    /**
     * True until the first miss or timeout; only that first one may spend a life.
     */
    Boolean first_wrong_answer = true;
    ChangeString changeString = new ChangeString();
    Date eTime,sTime;
    long epoch,epoch1,j;
    Boolean finished = false;
    TextView serverTime;
    double estimatedServerTimeMs_fetchques;

    private DatabaseReference mDatabase;
    private String userid;

    @SuppressLint("RestrictedApi")
    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_quiz);

        StatusBarUtil.setTranslucent(quiz.this, 25);
        // Names the quiz document under newQuiz and is passed on to the result screen.
        quiz_id = getIntent().getStringExtra("quiz_id");
        // Keeps the display awake through the timed questions.
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("Please Check your internet connection and try again")
                .setTitle("Failed to use your life !");

        // The retry depends on write_fail, which is cleared before write_reamining_lives runs, so
        // a new failure can set it again.
        builder.setPositiveButton("Try again", new DialogInterface.OnClickListener() {
            public void onClick(DialogInterface dialog, int id) {
                if (write_fail) {
                    write_fail = false;
                    write_reamining_lives();
                }
            }
        });

        alertDialog = builder.create();

        db = FirebaseFirestore.getInstance();
        ques = db.collection("newQuiz");

        dialog = new Dialog(quiz.this);
        dialog.setContentView(R.layout.dialog);
        // Back presses and outside touches cannot close it; only the receiver dismisses it, once a
        // network is back.
        dialog.setCancelable(false);
        dialog.setTitle("Please check your internet connection");
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));

        Fonty.context(quiz.this)
                .regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Quicksand-Regular.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();

        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        // A phone id takes precedence over an email id, and the email form passes through
        // ChangeString.EncodeString first; if neither pref is set, userid stays null.
        if (pref.getString("userid_phone", null) != null) {
            userid = pref.getString("userid_phone", null);
        } else if (pref.getString("userid_email", null) != null) {
            userid = ChangeString.EncodeString(pref.getString("userid_email", null));
        }

        // Defaults to "0" when nothing is stored; submitanswer parses it with Integer.parseInt, so
        // it must hold digits.
        lives = pref.getString("lives", "0");

        textView_correct = findViewById(R.id.textView_correct);
        circleView = findViewById(R.id.timer);
        quesid = findViewById(R.id.ques_id);
        question = findViewById(R.id.question);
        textView_eliminated = findViewById(R.id.eliminated);
        avail_lives = findViewById(R.id.lives);
        life_imageView = findViewById(R.id.life_imageView);
        onlineTextView = findViewById(R.id.onlineUser);


        quesid.setText("Question" + id + "/11");

        option = findViewById(R.id.option);
        option1 = findViewById(R.id.option1);
        option2 = findViewById(R.id.option2);
        option3 = findViewById(R.id.option3);
        option4 = findViewById(R.id.option4);
        quizView = findViewById(R.id.quizView);


        if(lives!=null){
            life_imageView.setImageResource(R.drawable.ic_favorite_black_24dp);
            avail_lives.setText("x"+lives);
        }


        /////////////////////////////online user/////////////////////////////////
        mDatabase = FirebaseDatabase.getInstance().getReference();

        // Marks presence under status/onlineUser/{userid}; onStop and onDestroy remove this node.
        mDatabase.child("status").child("onlineUser").child(userid+"").setValue("true");

        // The handle is kept so onDestroy can detach the listener; the count is read from
        // status/totalonline and not computed here.
        onlineListener = mDatabase.child("status").child("totalonline").addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot dataSnapshot) {
                // getValue gives null when the node is missing, and the label then shows the text
                // null.
                Long membersCount = dataSnapshot.getValue(Long.class);
                // showing the online count
                onlineTextView.setText(" " + membersCount);
            }

            @Override
            public void onCancelled(DatabaseError databaseError) {
            }
        });

        ///////////////Dialog box prompts//////////////////

        Dialog_Life = new PrettyDialog(this)
                .setIcon(R.drawable.ic_favorite_black_24dp)
                .setTitle("You got a live.")
                .setMessage("Your life is being used. \n Please wait \n\n Earn more life by inviting friends.");

        Dialog_rightanswer = new PrettyDialog(this)
                .setIcon(R.drawable.ic_done_black_24dp)
                .setTitle("Yay!! Right Answer.")
                .setMessage("Your answer is right. \n Next question is loading \n please wait..");

        Dialog_eliminated = new PrettyDialog(this)
                .setIcon(R.drawable.ic_close_black_64dp)
                .setTitle("Eliminated")
                .setMessage("Your are eliminated. \n Get a life by inviting a firend.");

        Fonty.setFonts(this);

        // firebase server time fetch
        DatabaseReference offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        // Questions are keyed by server day, so the first fetchQues, and with it the first timer,
        // starts only here; if this read is cancelled, nothing is fetched and the quiz does not
        // start.
        offsetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                double offset = snapshot.getValue(Double.class);
                // offset is server time minus local time in ms; for example, local 1,000,000 with
                // offset -2,500 gives an estimate of 997,500.
                estimatedServerTimeMs_fetchques = System.currentTimeMillis() + offset;

                // converting estimated server time to a date
                @SuppressLint("SimpleDateFormat") SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                // SimpleDateFormat uses the device's default time zone, so this day follows the
                // local zone applied to the estimated server instant.
                date = dateFormat.format(new Date((long)estimatedServerTimeMs_fetchques));

                fetchQues(id,date);
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        });

    }

    /**
     * Locks the answer after a pick: options 2 to 4 are always disabled, and option 1 is disabled
     * too when the clicked button is checked, so the first pick stands until nextQues re-enables
     * them. Grading happens later, when submitanswer reads the group's checked id.
     */
    @SuppressLint({"ResourceType", "NewApi"})
    public void onRadioButtonClicked(View view) {
        // Is the button now checked?
        boolean checked = ((RadioButton) view).isChecked();
        // Check which radio button was clicked
        switch (view.getId()) {
            case R.id.option1:
                if (checked){
                    option1.setEnabled(false);
                }
                option2.setEnabled(false);
                option3.setEnabled(false);
                option4.setEnabled(false);
                break;
            case R.id.option2:
                if (checked){
                    option1.setEnabled(false);
                }
                option2.setEnabled(false);
                option3.setEnabled(false);
                option4.setEnabled(false);
                break;
            case R.id.option3:
                if (checked){
                    option1.setEnabled(false);
                }
                option2.setEnabled(false);
                option3.setEnabled(false);
                option4.setEnabled(false);
                break;
            case R.id.option4:
                if (checked){
                    option1.setEnabled(false);
                }
                option2.setEnabled(false);
                option3.setEnabled(false);
                option4.setEnabled(false);
                break;
        }
    }

    /**
     * Starts a 12 s countdown with 1 s ticks that advances the ring, then calls submitanswer when
     * it ends, so an answer is graded only at timeout, not on click.
     */
    public void timer(int j) {

        // Reset so each question's ring starts from zero.
        i = 0;

        countDownTimer = new CountDownTimer(12000, 1000) {

            public void onTick(long millisUntilFinished) {
                circleView.setProgressValue(i);
                i++;
            }

            public void onFinish() {

                submitanswer();
            }
        }.start();

    }

    /**
     * Points docRef at newQuiz/{quiz_id}/{date}/{q}, moves the snapshot listener there, then
     * raises id and starts the timer at once without waiting for the document. Because the
     * listener stays live, a server edit to the shown question changes its text mid-question.
     */
    public void fetchQues(final int q, String date) {

        docRef = ques.document(quiz_id).collection(date).document(q + "");
        // Only the shown question is listened to, so an earlier one can't overwrite it.
        if (registration != null) {
            registration.remove();
        }
        registration = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @SuppressLint("SetTextI18n")
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                // On a listen error, the previous question's text and rightanswer stay on screen.
                if (e != null) {
                    Log.w("Ques", "Listen failed.", e);
                    return;
                }
                // "Local" means the snapshot carries writes the server has not yet confirmed; it
                // is used only in the log.
                String source = snapshot != null && snapshot.getMetadata().hasPendingWrites()
                        ? "Local" : "Server";

                // Each field is joined with "", so a missing field shows as the text null instead
                // of throwing.
                if (snapshot != null && snapshot.exists()) {
                    Log.d("Ques", source + " data: " + snapshot.getData());
                    quesid.setText("Question" + q + "/11");
                    question.setText(snapshot.get("question") + "");
                    option1.setText(snapshot.get("option1") + "");
                    option2.setText(snapshot.get("option2") + "");
                    option3.setText(snapshot.get("option3") + "");
                    option4.setText(snapshot.get("option4") + "");
                    // The answer is stored as option text, not as an index, so submitanswer and
                    // updateui match by text.
                    rightanswer = snapshot.get("answer") + "";

                } else {
                    Log.d("Ques", source + " data: null");
                }
            }
        });

        // Raised after the listener is set, so from here id names the next question, which
        // nextQues passes straight to the next fetchQues.
        id++;
        timer(id);

    }

    @SuppressLint("SetTextI18n")
    public void submitanswer() {

        // With nothing picked, getCheckedRadioButtonId returns -1 and findViewById returns null,
        // which leads into the timeout path below.
        opt = findViewById(option.getCheckedRadioButtonId());

        if(opt==null)
        {
            // Worked case: lives "2" gives lives_int 2, score rises, lives become 1 and x1 is
            // shown; the pref is committed and then pushed by write_reamining_lives, which reads
            // it back from prefs.
            if (first_wrong_answer) {
                eliminated = false;
                first_wrong_answer = false;
                lives_int = Integer.parseInt(lives);
                if(lives_int>0)
                {
                    score++;
                    lives_int--;
                    avail_lives.setText("x"+lives_int);
                    lives = Integer.toString(lives_int);
                    editor.putString("lives", lives);
                    editor.commit();
                    Dialog_Life.show();
                    write_reamining_lives();

                    // Closes the life dialog after 3 s; write_reamining_lives also schedules a
                    // dismiss when it succeeds.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            Dialog_Life.dismiss();
                        }
                    }, 3000);

                }
                else {
                    // With no lives left, the pref is pinned to "0" and the player is out.
                    editor.putString("lives", "0");
                    editor.commit();
                    eliminated = true;
                    first_wrong_answer = false;
                }
            } else {
                // A second miss or timeout eliminates the player whatever lives remain.
                eliminated = true;
                first_wrong_answer = false;
            }

            // Elimination puts a 3 s dialog before the reveal, so the next question arrives after
            // about 8 s instead of 5.
            if (eliminated) {
                Dialog_eliminated.show();
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        updateui();
                        nextQues();
                        Dialog_eliminated.dismiss();
                    }
                }, 3000);

            } else {
                updateui();
                nextQues();
            }
        }
        else {
            // The match is by text, so two options with identical text would both count as right.
            if (rightanswer.equals(opt.getText().toString())) {

                Dialog_rightanswer.show();
                score++;

                // The reveal waits 3 s behind the right-answer dialog.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        Dialog_rightanswer.dismiss();
                        updateui();
                        nextQues();
                    }
                }, 3000);

            } else {

                // In this path, score rises before the lives check, so a first wrong pick counts
                // even with no life left.
                if (first_wrong_answer) {
                    eliminated = false;
                    score++;
                    first_wrong_answer = false;
                    lives_int = Integer.parseInt(lives);
                    if(lives_int>0)
                    {
                        lives_int--;
                        avail_lives.setText("x"+lives_int);
                        lives = Integer.toString(lives_int);
                        editor.putString("lives", lives);
                        editor.commit();
                        // No delayed dismiss is queued here; Dialog_Life closes 3 s after the
                        // lives write succeeds, or stays open if it fails.
                        Dialog_Life.show();
                        write_reamining_lives();

                    }
                    else {
                        editor.putString("lives", "0");
                        editor.commit();
                        eliminated = true;
                        first_wrong_answer = false;
                    }
                } else {
                    eliminated = true;
                    first_wrong_answer = false;
                }

                if (eliminated) {
                    Dialog_eliminated.show();
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            updateui();
                            nextQues();
                            Dialog_eliminated.dismiss();
                        }
                    }, 3000);

                } else {
                    updateui();
                    nextQues();
                }

            }
        }

    }

    /**
     * After a 5 s pause that leaves the revealed answer visible, restores the question view,
     * fetches the question that id names, and then either ends the round or resets the options.
     */
    @SuppressLint("SetTextI18n")
    private void nextQues() {

        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {

                circleView.setVisibility(View.VISIBLE);
                textView_correct.setVisibility(View.GONE);
                option.setVisibility(View.VISIBLE);

                // fetchQues runs before the end check, so on the last pass it fetches question 12
                // and raises id to 13, which triggers the finish below.
                fetchQues(id,date);

                // When question 11 loads, id becomes 12, so a miss on that question eliminates the
                // player without spending a life.
                if(id>11) {
                    first_wrong_answer = false;
                }

                // Score and lives are committed before the result screen opens, and the timer
                // fetchQues just started is cancelled so it cannot call submitanswer on a finished
                // screen.
                if (id >= 13) {

                    editor.putInt("score", score);
                    editor.putString("lives",lives);
                    editor.commit();
                    countDownTimer.cancel();
                    // This local i is an Intent and hides the tick-counter field of the same name.
                    Intent i = new Intent(quiz.this, result.class);
                    i.putExtra("quiz_id", quiz_id);
                    finish();
                    startActivity(i);

                }
                // Once the player is eliminated, the group and all options stay disabled, but the
                // timer still runs, so each later question times out into the null path of
                // submitanswer and shows the eliminated dialog again.
                if (eliminated && first_wrong_answer == false) {

                    textView_correct.setText("You are eliminated!");
                    textView_correct.setTextColor(getResources().getColor(R.color.red));
                    textView_eliminated.setText("Eliminated");
                    textView_correct.setTextColor(getResources().getColor(R.color.red));
                    option.setEnabled(false);
                    option1.setEnabled(false);
                    option2.setEnabled(false);
                    option3.setEnabled(false);
                    option4.setEnabled(false);
                }
                else {
                    option.setEnabled(true);
                    option1.setEnabled(true);
                    option2.setEnabled(true);
                    option3.setEnabled(true);
                    option4.setEnabled(true);
                }

                // Clears the checks and the tick or cross drawables set by updateui; clearCheck
                // then resets the group's checked id, so the next submitanswer starts with no
                // pick.
                option1.setChecked(false);
                option2.setChecked(false);
                option3.setChecked(false);
                option4.setChecked(false);
                option1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                option2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                option3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                option4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);

                option.clearCheck();
            }

        }, 5000);
    }

    /**
     * Reveals the result: hides the ring, shows textView_correct, puts a cross under the picked
     * option, then puts a tick under the option whose text equals rightanswer and checks it. Each
     * setCompoundDrawables call replaces all four drawables, so a right pick has its cross
     * overwritten by the tick.
     */
    private void updateui() {

        circleView.setVisibility(View.GONE);
        textView_correct.setVisibility(View.VISIBLE);

        RadioButton btn = findViewById(option.getCheckedRadioButtonId());

        if(btn!=null)
        {
            String opt = btn.getText().toString();
            // A text match together with isChecked singles out the picked button among the four.
            if (opt.equals(option1.getText().toString())&& option1.isChecked()) {
                option1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_highlight_off_black_24dp);
            }

            if (opt.equals(option2.getText().toString())&& option2.isChecked()) {
                option2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_highlight_off_black_24dp);
            }
            if (opt.equals(option3.getText().toString())&& option3.isChecked()) {
                option3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_highlight_off_black_24dp);
            }
            if (opt.equals(option4.getText().toString())&& option4.isChecked()) {
                option4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_highlight_off_black_24dp);
            }
        }

        option.setVisibility(View.VISIBLE);

        // Checking the right option unchecks the pick within the group, but the pick keeps its
        // cross drawable.
        if (option1.getText().equals(rightanswer)) {
            option1.setChecked(true);
            option1.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_done_black_24dp);

        }
        if (option2.getText().equals(rightanswer)) {
            option2.setChecked(true);
            option2.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_done_black_24dp);

        }
        if (option3.getText().equals(rightanswer)) {
            option3.setChecked(true);
            option3.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_done_black_24dp);

        }
        if (option4.getText().equals(rightanswer)) {
            option4.setChecked(true);
            option4.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, R.drawable.ic_done_black_24dp);

        }
    }

    /**
     * Back does nothing, since super is not called, so the player stays on the quiz screen.
     */
    public void onBackPressed() {
        // do nothing..
    }

    @Override
    protected void onStart() {
        // Paired with the unregisterReceiver calls in onPause and onStop.
        super.onStart();
        registerInternetCheckReceiver();
    }

    /**
     * Shows the blocking offline dialog when getConnectivityStatus reports 0 and closes it once a
     * network returns; the quiz timer keeps running meanwhile.
     */
    public BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            int status = getConnectivityStatus(context);
            if (status == 0) {

                dialog.show();
            } else {
                if (dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        }
    };

    @Override
    protected void onPause() {
        super.onPause();
        // unregisterReceiver throws IllegalArgumentException for a receiver that is not
        // registered; the exception is swallowed here.
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception exception) {
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        registerInternetCheckReceiver();

    }

    @Override
    protected void onStop() {
        super.onStop();
        try {
            unregisterReceiver(broadcastReceiver);
        } catch (Exception exception) {
        }

        // Presence is cleared whenever the screen stops; in this class only onCreate sets it.
        mDatabase.child("status").child("onlineUser").child(userid).removeValue();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (registration != null) {
            registration.remove();
        }
        mDatabase.child("status").child("totalonline").removeEventListener(onlineListener);
        try {

            // countDownTimer is null if no question was ever fetched; the exception is caught, but
            // the two calls after it are then skipped.
            countDownTimer.cancel();
            unregisterReceiver(broadcastReceiver);
            mDatabase.child("status").child("onlineUser").child(userid).removeValue();
        } catch (Exception exception) {
        }

    }

    private void registerInternetCheckReceiver() {
        // Listens for Wi-Fi state and connectivity broadcasts by their action strings.
        IntentFilter internetFilter = new IntentFilter();
        internetFilter.addAction("android.net.wifi.STATE_CHANGE");
        internetFilter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        registerReceiver(broadcastReceiver, internetFilter);
    }

    /**
     * Returns 1 when the system reports any active network and 0 otherwise; it checks only that a
     * network exists, not that it is connected.
     */
    public static int getConnectivityStatus(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetwork = cm.getActiveNetworkInfo();
        if (null != activeNetwork) {
            return 1;
        }
        return 0;
    }

    /**
     * Pushes the lives value from prefs, as a string, to the lives field of the user's Firestore
     * document; update fails if that document does not exist.
     */
    private void write_reamining_lives() {
        Map<String, Object> user = new HashMap<>();
        user.put("lives",pref.getString("lives", null) );

        db = FirebaseFirestore.getInstance();
        db.collection("user").document(userid)
                .update(user)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // On success, closes the life dialog after 3 s and hides the retry prompt
                        // if an earlier failure opened it.
                        new Handler().postDelayed(new Runnable() {
                            @Override
                            public void run() {
                                Dialog_Life.dismiss();
                            }
                        }, 3000);
                        if (alertDialog.isShowing()) {
                            alertDialog.dismiss();
                        }
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        // Try again writes the lives again.
                        alertDialog.show();
                        // Set after show; it is read only when Try again is tapped.
                        write_fail = true;
                    }
                });
    }

}
