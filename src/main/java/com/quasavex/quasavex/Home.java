/*
 * Runs the main screen of the quiz app: it shows the signed-in user's name, balance and lives, the
 * countdown or started state of the next quiz, and a horizontal list of quizzes, and it leads on
 * to playing, redeeming, the profile and sharing. onCreate reads the user id from shared
 * preferences, then opens three live sources: a Firestore listener on the time document, one on
 * the user's document, and a Realtime Database listener on the server clock offset. The user
 * listener writes defaults for missing fields and keeps the counts of lives and fast cash, which
 * earnLives raises from Branch referral credits. playquiz and profile drop the user and clock
 * listeners before leaving, onRestart puts them back, and onDestroy removes all three.
 */
package com.quasavex.quasavex;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.PopupMenu;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.amulyakhare.textdrawable.TextDrawable;
import com.daimajia.androidanimations.library.Techniques;
import com.daimajia.androidanimations.library.YoYo;
import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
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
import com.google.firebase.firestore.Query;
import com.google.firebase.firestore.SetOptions;
import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;
import com.yarolegovich.lovelydialog.LovelyStandardDialog;

import io.branch.referral.Branch;
import io.branch.referral.BranchError;
import io.salyangoz.updateme.UpdateMe;
import io.salyangoz.updateme.listener.OnNegativeButtonClickListener;
import io.salyangoz.updateme.listener.OnPositiveButtonClickListener;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import spencerstudios.com.bungeelib.Bungee;

public class Home extends AppCompatActivity {

    private Button playQuizButton;
    private TextView Balance, Name, textTime, userName, nextQuiz, lives, pool_prize;
    ImageButton menu;
    /**
     * Document id of the user in the "user" collection, read from preferences in onCreate.
     */
    private String userid;
    int count;
    @BindView(R.id.quiz_list)
    RecyclerView quiz_List;
    /**
     * Server day as yyyy-MM-dd, written by the offset listener in tostart.
     */
    String date;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    /**
     * Last "test1" value of the time document as text. A value of "1" means the quiz has started.
     */
    String startQuiz = "0";
    String version1;
    boolean phone = false;
    LinearLayoutManager linearLayoutManager;
    private FirestoreRecyclerAdapter adapter;
    ImageView image;
    /**
     * Quiz id handed to counter. It is set by tapping a row or its Play button.
     */
    public String quiz_id;
    String TAG = "abc";
    /**
     * Counts read from the user document. earnLives adds to them and writes them back.
     */
    int available_lives;
    int available_fast_cash;
    /**
     * The same counts as text, as read from the document. They stay "0" until the first snapshot
     * arrives.
     */
    String available_lives1 = "0";
    String available_fast_cash1 = "0";
    FirebaseFirestore db;
    ValueEventListener listner;
    /**
     * registration follows the user document and is removed and added again as the user leaves and
     * returns. timeRegistration follows the time document until onDestroy.
     */
    ListenerRegistration registration, timeRegistration;
    /**
     * Kept in a field so that onRestart can register the same listener object again.
     */
    EventListener<DocumentSnapshot> userListener;
    DatabaseReference offsetRef;
    long estimatedServerTimeMs;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
        StatusBarUtil.setTranslucent(this, 25);
        image = findViewById(R.id.image_view);
        Fonty.context(this).regularTypeface("Quicksand-Regular.ttf").italicTypeface("Quicksand-Regular.ttf").boldTypeface("Quicksand-Medium.ttf").done();
        UpdateMe.with(this, 30)
                .setDialogVisibility(true)
                .continueButtonVisibility(true)
                .setPositiveButtonText("Update")
                .setNegativeButtonText("Cancel")
                .setDialogIcon(R.drawable.ic_info_outline_black_24dp)
                .onNegativeButtonClick(new OnNegativeButtonClickListener() {
                    @Override
                    public void onClick(LovelyStandardDialog dialog) {
                        Log.d(UpdateMe.TAG, "Later Button Clicked");
                        dialog.dismiss();
                    }
                })
                .onPositiveButtonClick(new OnPositiveButtonClickListener() {
                    @Override
                    public void onClick(LovelyStandardDialog dialog) {
                        Log.d(UpdateMe.TAG, "Update Button Clicked");
                        dialog.dismiss();
                    }
                })
                .check();

        // Starts the clock offset listener early. date and estimatedServerTimeMs stay unset until
        // its first callback.
        tostart();
        try {
            // versionName is only used in the contact email. On failure, version1 stays null.
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            version1 = pInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        menu = findViewById(R.id.ib_popup_menu);
        pool_prize = findViewById(R.id.pool_prize);
        playQuizButton = findViewById(R.id.playQuiz);
        textTime = findViewById(R.id.time);
        userName = findViewById(R.id.userName);
        Balance = findViewById(R.id.Balance);
        nextQuiz = findViewById(R.id.nextQuiz);
        Name = findViewById(R.id.Amount);
        lives = findViewById(R.id.lives);
        pref = getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();
        // A stored phone id wins over an email id. The email form goes through
        // ChangeString.EncodeString before it is used as the document id.
        if (pref.getString("userid_phone", null) != null) {
            userid = pref.getString("userid_phone", null);
        } else if (pref.getString("userid_email", null) != null) {
            userid = ChangeString.EncodeString(pref.getString("userid_email", null));
        }
        // The header shows the id after ChangeString.DecodeString rather than the raw document id.
        String email = ChangeString.DecodeString(userid);
        userName.setText(email);
        // Ties Branch referral credits to this user; earnLives reads them later.
        Branch.getInstance().setIdentity(userid);

        db = FirebaseFirestore.getInstance();
        DocumentReference docRef = db.collection("time").document("todaytime");
        timeRegistration = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                // "Local" when the snapshot holds writes not yet confirmed by the server. It only
                // appears in log text.
                String source = snapshot != null && snapshot.getMetadata().hasPendingWrites()
                        ? "Local" : "Server";

                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, source + " data: " + snapshot.getData());
                    textTime.setText(snapshot.get("time") + "");
                    // Appending "" turns both a stored string "1" and a stored number 1 into "1",
                    // and a missing field into "null". Only "1" counts as started.
                    startQuiz = snapshot.get("test1") + "";
                    pool_prize.setText("Rs." + snapshot.get("pool_prize"));
                    // Started: the countdown text is hidden and the Play Now button is shown.
                    // Otherwise the reverse.
                    if (startQuiz.equals("1")) {
                        nextQuiz.setText("Quiz Started");
                        textTime.setVisibility(View.INVISIBLE);
                        playQuizButton.setVisibility(View.VISIBLE);
                        playQuizButton.setText("Play Now");
                    } else {
                        nextQuiz.setText("Next Quiz");
                        textTime.setVisibility(View.VISIBLE);
                        playQuizButton.setVisibility(View.INVISIBLE);
                    }
                } else {
                    Log.d(TAG, source + " data: null");
                }
            }
        });
        DocumentReference userRef = db.collection("user").document(userid);
        registration = userRef.addSnapshotListener(userListener = new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    Log.w(TAG, "Listen failed.", e);
                    return;
                }

                String source = snapshot != null && snapshot.getMetadata().hasPendingWrites()
                        ? "Local" : "Server";

                if (snapshot != null && snapshot.exists()) {
                    Log.d(TAG, source + " data: " + snapshot.getData());
                    // When fast_cash is missing, writeFastCash merges 0 into the document.
                    // Firestore then raises a new snapshot for that write, in which the field is
                    // present and gets read.
                    if (snapshot.get("fast_cash") != null) {
                        available_fast_cash1 = snapshot.get("fast_cash") + "";
                        available_fast_cash = Integer.parseInt(available_fast_cash1);
                    } else {
                        writeFastCash();
                    }

                    if (snapshot.get("balance") != null) {
                        Balance.setText("Rs. " + snapshot.get("balance"));
                        // Keeps the latest balance text in preferences under old_balance.
                        editor.putString("old_balance", snapshot.get("balance") + "");
                        editor.commit();
                    } else {
                        // A missing balance is created as the string "0" with update, which needs
                        // the document to exist, as it does in this branch. The snapshot for that
                        // write then fills the Balance view.
                        Map<String, Object> user = new HashMap<>();
                        user.put("balance", "0");
                        db.collection("user").document(userid)
                                .update(user)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "DocumentSnapshot successfully updated!");
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.w(TAG, "Error updating document", e);
                                    }
                                });
                    }
                    Name.setText(snapshot.get("name") + "");
                    editor.putString("paytm_phone", snapshot.get("paytm") + "");
                    editor.commit();
                    if (!(snapshot.get("name") + "").isEmpty()) {
                        // Round badge showing the first letter of the name, upper-cased, in white
                        // on a fixed background colour.
                        TextDrawable drawable = TextDrawable.builder().beginConfig().textColor(Color.WHITE).fontSize(100).bold().toUpperCase().endConfig().buildRound((snapshot.get("name") + "").substring(0, 1), Color.parseColor("#E684C3"));
                        image.setImageDrawable(drawable);
                    }
                    if (snapshot.get("lives") != null) {
                        // A stored string "1" and a stored number 1 both become "1" here, so
                        // parseInt accepts either form.
                        available_lives1 = snapshot.get("lives") + "";
                        available_lives = Integer.parseInt(available_lives1);
                        lives.setText(available_lives1);
                        editor.putString("lives", available_lives1);
                        editor.commit();
                    } else {
                        Map<String, Object> user = new HashMap<>();
                        // A missing lives field gets one life, written as a string. Like balance,
                        // it reaches the view on the next snapshot.
                        user.put("lives", "1");
                        db.collection("user").document(userid)
                                .update(user)
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        Log.d(TAG, "DocumentSnapshot successfully updated!");
                                    }
                                })
                                .addOnFailureListener(new OnFailureListener() {
                                    @Override
                                    public void onFailure(@NonNull Exception e) {
                                        Log.w(TAG, "Error updating document", e);
                                    }
                                });
                    }
                } else {
                    Log.d(TAG, source + " data: null");
                }
            }
        });

        // Credits any pending referral rewards as soon as the screen opens.
        earnLives();
        YoYo.with(Techniques.SlideInUp)
                .duration(800)
                .playOn(findViewById(R.id.cardView));
        YoYo.with(Techniques.FadeInDown)
                .duration(800)
                .playOn(findViewById(R.id.cardView2));

        Fonty.setFonts(this);
        // Must run before init, which sets up quiz_List, the view bound here.
        ButterKnife.bind(this);
        Fonty.setFonts(this);
        init();
        // Builds the adapter that onStart then starts listening with.
        getQuizList();
    }

    // Estimates server time from the Realtime Database clock offset
    private void tostart() {
        offsetRef = FirebaseDatabase.getInstance().getReference(".info/serverTimeOffset");
        listner = offsetRef.addValueEventListener(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                long offset = snapshot.getValue(Long.class);
                // Example: an offset of -1500 ms and a local clock of 1,000,000 ms give 998,500
                // ms. That time is then formatted as a yyyy-MM-dd day.
                estimatedServerTimeMs = System.currentTimeMillis() + offset;
                SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
                date = dateFormat.format(new Date(estimatedServerTimeMs));
            }

            @Override
            public void onCancelled(DatabaseError error) {
                System.err.println("Listener was cancelled");
            }
        });
    }

    public void playquiz(View view) {
        // Stops the user and clock listeners before leaving. The time listener is removed in
        // onDestroy, which follows finish.
        registration.remove();
        offsetRef.removeEventListener(listner);
        Intent i = new Intent(Home.this, counter.class);
        i.putExtra("quiz_id", quiz_id);
        startActivity(i);
        finish();
        Bungee.fade(this);
    }

    /**
     * Leaves all listeners running and keeps this activity open underneath.
     */
    public void redeem(View view) {
        Intent i = new Intent(Home.this, Redeem.class);
        i.putExtra("username", userid);
        startActivity(i);
        Bungee.slideUp(this);
    }

    /**
     * This activity is not finished, so onRestart adds the removed listeners again when the user
     * comes back.
     */
    public void profile(View view) {
        registration.remove();
        offsetRef.removeEventListener(listner);
        Intent i = new Intent(Home.this, Profile.class);
        i.putExtra("username", userid);
        startActivity(i);
        Bungee.slideUp(this);
    }

    public void share(View view) {
        Intent i = new Intent(Home.this, Share.class);
        startActivity(i);
        Bungee.zoom(this);
    }

    public void showPopupMenu(View view) {
        PopupMenu popup = new PopupMenu(view.getContext(), view);
        MenuInflater inflater = popup.getMenuInflater();
        inflater.inflate(R.menu.popup_menu, popup.getMenu());
        popup.setOnMenuItemClickListener(new PopupMenu.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(MenuItem item) {
                if (item.getItemId() == R.id.how) {
                    Intent i = new Intent(Home.this, how_to_play.class);
                    startActivity(i);
                } else if (item.getItemId() == R.id.contact_us) {
                    Intent email = new Intent(Intent.ACTION_SEND);
                    email.putExtra(Intent.EXTRA_EMAIL, new String[]{"contact@mailbox.example"});
                    email.putExtra(Intent.EXTRA_SUBJECT, "Your Subject");
                    // The body starts with blank lines for the user's own text, followed by the
                    // user id and the app version.
                    email.putExtra(Intent.EXTRA_TEXT, "\n\n\n\n\n\nWrite above this line.\nDo Not Modify Below Information.\nMobile Number:" + userid + "\n App Version" + version1);
                    // The message/rfc822 type makes the chooser offer apps that handle email
                    // messages.
                    email.setType("message/rfc822");
                    startActivity(Intent.createChooser(email, "Select Gmail"));
                } else if (item.getItemId() == R.id.more) {
                    Intent i = new Intent(Home.this, More.class);
                    startActivity(i);
                }
                // Runs for any item click, including one that started nothing.
                Bungee.slideUp(Home.this);
                return true;
            }
        });
        popup.show();
    }

    /**
     * Asks Branch for this user's referral credits. With at least one credit, adds one life and
     * one fast cash to the loaded counts, writes both, and redeems one credit. Example: 3 credits
     * and 2 lives give 3 lives and 2 credits left, since each call uses only one credit.
     */
    public void earnLives() {
        Branch.getInstance().loadRewards(new Branch.BranchReferralStateChangedListener() {
            @Override
            public void onStateChanged(boolean changed, BranchError error) {
                if (error == null && Branch.getInstance().getCredits() >= 1) {
                    available_fast_cash += 1;
                    available_lives += 1;
                    updatelives();
                    updateFastCash();
                    Branch.getInstance().redeemRewards(1);
                }
            }
        });
    }

    /**
     * Writes the count as a number. Its success toast speaks for both updates, since updatelives
     * shows none.
     */
    public void updateFastCash() {
        DocumentReference user = db.collection("user").document(userid);
        user.update("fast_cash", available_fast_cash)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        Toast.makeText(Home.this, "Fast Cash & Lives Credited Successfully!", Toast.LENGTH_LONG).show();
                    }
                });
    }

    public void updatelives() {

        DocumentReference user = db.collection("user").document(userid);
        user.update("lives", available_lives)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                });
    }

    private void init() {
        // Horizontal with reverseLayout set to true, so items are laid out starting from the end
        // side of the list.
        linearLayoutManager = new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.HORIZONTAL, true);
        quiz_List.setLayoutManager(linearLayoutManager);
        db = FirebaseFirestore.getInstance();
    }

    private void getQuizList() {
        // Lists only quizzes whose show field is the string "1". The adapter keeps the rows in
        // step with the collection while it is listening.
        Query query = db.collection("newQuiz").whereEqualTo("show", "1");
        FirestoreRecyclerOptions<available_quiz_response> response = new FirestoreRecyclerOptions.Builder<available_quiz_response>().setQuery(query, available_quiz_response.class).build();

        adapter = new FirestoreRecyclerAdapter<available_quiz_response, QuizHolder>(response) {
            @Override
            public void onBindViewHolder(QuizHolder holder, int position, final available_quiz_response model) {
                holder.textdate.setText("" + model.getDate());
                holder.textmonth.setText(model.getMonth());
                holder.textstartTime.setText(model.getStartTime());
                holder.textpoolAmount.setText("" + model.getAmount());
                holder.textTitle.setText("" + model.getTitle());
                // A fee of 0 is shown as Free; any other fee is shown as its number.
                if (model.getEntryFee() == 0) {
                    holder.textEntryFee.setText("Free");
                } else {
                    holder.textEntryFee.setText(model.getEntryFee() + "");
                }
                // Three row states. A not-started quiz with id quiz-free hides the button and rs.
                // Other not-started quizzes show Register with no action. Started quizzes show
                // Play.
                if (model.getStarted().equals("0") && model.getQuiz_id().equals("quiz-free")) {
                    holder.play.setVisibility(View.GONE);
                    holder.rs.setVisibility(View.GONE);
                } else if (model.getStarted().equals("0")) {
                    holder.play.setText("Register");
                    holder.rs.setVisibility(View.VISIBLE);
                    holder.play.setVisibility(View.VISIBLE);
                    // Holders are reused, so a Play listener left by an earlier row must be
                    // cleared here.
                    holder.play.setOnClickListener(null);
                } else {
                    holder.play.setText("Play");
                    holder.rs.setVisibility(View.GONE);
                    holder.play.setVisibility(View.VISIBLE);
                    holder.play.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            // Same path as playquiz, but uses this row's id directly.
                            quiz_id = model.getQuiz_id();
                            registration.remove();
                            offsetRef.removeEventListener(listner);
                            Intent i = new Intent(Home.this, counter.class);
                            i.putExtra("quiz_id", quiz_id);
                            startActivity(i);
                            finish();
                            Bungee.fade(Home.this);
                        }
                    });

                }
                // count ends up as the number of rows at the latest bind.
                if (adapter != null) {
                    count = adapter.getItemCount();
                }
                // Tapping the row itself only records its id, for the playquiz button.
                holder.itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        quiz_id = model.getQuiz_id();
                    }
                });

            }

            @Override
            public QuizHolder onCreateViewHolder(ViewGroup group, int i) {
                View view = LayoutInflater.from(group.getContext())
                        .inflate(R.layout.available_quiz_list_item, group, false);
                return new QuizHolder(view);
            }

            @Override
            public void onError(FirebaseFirestoreException e) {
                Log.e("error", e.getMessage());
            }
        };
        adapter.notifyDataSetChanged();
        quiz_List.setAdapter(adapter);
    }

    /**
     * Row views for one quiz, filled by ButterKnife.bind through Home$QuizHolder_ViewBinding.
     */
    public class QuizHolder extends RecyclerView.ViewHolder {
        @BindView(R.id.Date)
        TextView textdate;
        @BindView(R.id.Month)
        TextView textmonth;
        @BindView(R.id.startTime)
        TextView textstartTime;
        @BindView(R.id.poolAmount)
        TextView textpoolAmount;
        @BindView(R.id.title)
        TextView textTitle;
        @BindView(R.id.entryFee)
        TextView textEntryFee;
        @BindView(R.id.play)
        Button play;
        @BindView(R.id.rs)
        TextView rs;

        public QuizHolder(View itemView) {
            super(itemView);
            ButterKnife.bind(this, itemView);
        }
    }

    /**
     * The adapter is built in onCreate, so it exists here. It fetches and follows the query only
     * while the screen is visible.
     */
    @Override
    public void onStart() {
        super.onStart();
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        adapter.stopListening();
    }

    @Override
    public void onBackPressed() {
        // Ends this activity, so going back does not return to it later.
        finish();
        super.onBackPressed();
    }

    // Back from another screen: profile() removed these listeners, so they are added again
    // (removed first, so that none is added twice).
    @Override
    protected void onRestart() {
        super.onRestart();
        registration.remove();
        registration = db.collection("user").document(userid).addSnapshotListener(userListener);
        offsetRef.removeEventListener(listner);
        offsetRef.addValueEventListener(listner);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Removes the time, user and clock listeners that were registered on this screen.
        timeRegistration.remove();
        registration.remove();
        offsetRef.removeEventListener(listner);
    }

    /**
     * Sets fast_cash to 0 with merge, so the other fields of the user document stay as they are.
     */
    private void writeFastCash() {
        Map<String, Object> fastcash = new HashMap<>();
        fastcash.put("fast_cash", 0);

        db.collection("user").document(userid).set(fastcash, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {

                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        Log.w(TAG, "Error writing document", e);
                    }
                });
    }
}
