/*
 * Shows and edits the signed-in user's profile, which is stored in the Firestore "user"
 * collection. onCreate takes the document id from the "MyPref" shared preferences, preferring a
 * stored phone id over an encoded email id. getUserData then attaches a live snapshot listener
 * that fills the fields and caches the Paytm number locally. updateuser writes name, Paytm number
 * and email back, swapping the save button for a progress bar while the request runs. onDestroy
 * removes the listener registration.
 */
package com.quasavex.quasavex;

import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.amulyakhare.textdrawable.TextDrawable;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.firestore.DocumentReference;
import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;

import java.util.HashMap;
import java.util.Map;

public class Profile extends AppCompatActivity {

    ChangeString changeString = new ChangeString();
    AlertDialog alertDialog;
    EditText phone, name, email;
    String username;
    EditText paytm_phone;
    ProgressBar progressBar;
    ImageView image;
    SharedPreferences pref;
    SharedPreferences.Editor editor;
    FirebaseFirestore db;
    Button save;
    ListenerRegistration registration;
    /**
     * The Firestore document id used by both the read and the write; it stays null if neither
     * preference key is stored.
     */
    private String userid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        StatusBarUtil.setTranslucent(this, 25);

        db = FirebaseFirestore.getInstance();

        pref = this.getApplicationContext().getSharedPreferences("MyPref", MODE_PRIVATE);
        editor = pref.edit();

        // When both keys exist, the phone id wins. The email id goes through
        // ChangeString.EncodeString before it is used as a document id.
        if (pref.getString("userid_phone", null) != null) {
            userid = pref.getString("userid_phone", null);
        } else if (pref.getString("userid_email", null) != null) {
            userid = ChangeString.EncodeString(pref.getString("userid_email", null));
        }

        // One success dialog is built here and reused by every successful save.
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        // Chain together various setter methods to set the dialog characteristics
        builder.setMessage("Your data has been updated successfully").setTitle("Saved");
        // Get the AlertDialog from create()
        alertDialog = builder.create();

        Fonty.context(this).regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Quicksand-Regular.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();

        progressBar = findViewById(R.id.progress);
        image = findViewById(R.id.image_view);
        email = findViewById(R.id.email);
        paytm_phone = findViewById(R.id.paytm_phone);
        phone = findViewById(R.id.amount);
        name = findViewById(R.id.Amount);
        save = findViewById(R.id.save);

        // This local string hides the name EditText only inside onCreate. The avatar uses its
        // first letter, so "Sam" gives a round "S" on the given background colour whatever profile
        // is loaded.
        String name = "Sam";
        TextDrawable drawable = TextDrawable.builder().beginConfig()
                .textColor(Color.WHITE)
                .fontSize(100)
                .bold()
                .toUpperCase()
                .endConfig()
                .buildRound(name.substring(0, 1), Color.parseColor("#E684C3"));
        image.setImageDrawable(drawable);

        username = getIntent().getStringExtra("username");

        // Must run after userid and the EditTexts are set, because its listener builds the
        // document path from userid and writes into those fields.
        getUserData();

        Fonty.setFonts(this);
    }

    /**
     * Takes a View, which matches the click-handler signature. Hiding save first means the user
     * cannot start a second update until this one reports success or failure.
     */
    public void updateuser(View view) {

        save.setVisibility(View.GONE);
        progressBar.setVisibility(View.VISIBLE);

        // Only name, paytm and email are sent; phone is shown but never written. A Firestore
        // update requires the document to exist already.
        Map<String, Object> data = new HashMap<>();
        data.put("name", name.getText().toString());
        data.put("paytm", paytm_phone.getText().toString());
        data.put("email", email.getText().toString());

        db.collection("user").document(userid)
                .update(data)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        try{
                            alertDialog.show();
                            progressBar.setVisibility(View.GONE);
                            save.setVisibility(View.VISIBLE);
                        }catch (Exception e){

                        }


                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // On failure a new dialog is shown and the save button comes back so the user can
                // retry.
                new AlertDialog.Builder(Profile.this).setTitle("Not saved")
                        .setMessage("Your data could not be updated, please try again").show();
                progressBar.setVisibility(View.GONE);
                save.setVisibility(View.VISIBLE);
            }
        });
    }

    private void getUserData() {

        DocumentReference docRef = db.collection("user")
                .document(userid);

        registration = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                // Listener errors are ignored, so the fields keep their current text.
                if (e != null) {
                    return;
                }
                if (snapshot != null && snapshot.exists()) {

                    // Each field is set only when it is present, so missing fields keep whatever
                    // text they had. The "" + concatenation turns non-string values, such as
                    // numbers, into text.
                    if (snapshot.get("name") != null) {
                        name.setText("" + snapshot.get("name"));
                    }

                    if (snapshot.get("phone") != null) {
                        phone.setText("" + snapshot.get("phone"));
                    }
                    if (snapshot.get("email") != null) {
                        email.setText("" + snapshot.get("email"));
                    }
                    if (snapshot.get("paytm") != null) {
                        paytm_phone.setText("" + snapshot.get("paytm"));
                        // Caches the Paytm number under "paytm_phone" in MyPref each time a
                        // snapshot carries it. commit writes synchronously.
                        editor.putString("paytm_phone", paytm_phone.getText().toString());
                        editor.commit();
                    }
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the snapshot listener so it no longer writes into this activity's views.
        // registration is set by getUserData during onCreate.
        registration.remove();
    }
}
