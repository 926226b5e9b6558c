/*
 * Lets the user withdraw part of the wallet balance stored in their Firestore user document to a
 * phone number. getUserData keeps the balance and fast-cash counts current through a snapshot
 * listener. onClick checks the amount (minimum 50, or 20 while a fast-cash credit exists) and then
 * the phone number. Confirming starts the orderID task, which POSTs to a payment server; a
 * non-empty 200 reply leads to redeemAmount, which deducts the amount. write_redeem_history then
 * records the redemption in a per-day collection and in the user's history. Failed steps end in
 * redeemFailed, and a failed history write restores the balance.
 */
package com.quasavex.quasavex;

import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.constraint.ConstraintLayout;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import butterknife.ButterKnife;
import butterknife.OnClick;

import com.airbnb.lottie.LottieAnimationView;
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
import com.google.firebase.firestore.FieldValue;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.ServerTimestamp;
import com.google.firebase.firestore.SetOptions;
import com.marcinorlowski.fonty.Fonty;
import com.nispok.snackbar.Snackbar;

import java.io.BufferedReader;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import spencerstudios.com.bungeelib.Bungee;

public class Redeem extends AppCompatActivity implements View.OnClickListener {

    EditText amount, phone, confirm_phone;
    Button amount_proceed, cancel, confirm;
    /**
     * Mirrors the user document's fast_cash field. While it is at least 1, the redeem minimum
     * drops from 50 to 20.
     */
    int INT_fastCash;
    TextView balance, deposited, fastCash;
    int deposited_balance;
    ConstraintLayout amount_layout, confirmation_layout;
    FirebaseFirestore db;
    String username;
    Button depositMoney;
    @ServerTimestamp
    Date createdDate;
    LottieAnimationView animationView, dialog_progressBar;
    /**
     * redeemAmount fills time and date from the estimated server time. They form document ids in
     * write_redeem_history, which runs only after they are set.
     */
    String time;
    String date;
    double estimatedServerTimeMs;
    int redeemAmount;
    Dialog dialog;
    ProgressBar progressBar;
    TextView dialog_text;
    String status = null;
    String wallet_transaction_id = null;
    /**
     * Holds the last balance seen in a snapshot. It is 0 until the first snapshot arrives, so
     * before then any positive amount, for example 30, fails the "greater than balance" check and
     * shows message 3.
     */
    int AvailableBalance = 0;
    /**
     * Holds the raw response body of the order request, with '\r' after each line. It is set even
     * when the status is not 200.
     */
    String Generate_orderId;
    ListenerRegistration userListener;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_redeem);

        Fonty.context(this).regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Corben-Bold.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();

        // One dialog is built once and reused by orderID: first in a progress state, then in a
        // success state.
        dialog = new Dialog(this);
        dialog.setContentView(R.layout.redeem_dialog);
        dialog.setCancelable(true);
        dialog.getWindow().setBackgroundDrawable(
                new ColorDrawable(android.graphics.Color.TRANSPARENT));
        dialog.setTitle("Successful");

        dialog_text = dialog.findViewById(R.id.message);
        dialog_progressBar = dialog.findViewById(R.id.dialog_progressBar);
        animationView = dialog.findViewById(R.id.animation_view);

        db = FirebaseFirestore.getInstance();

        amount = findViewById(R.id.amount);
        confirm_phone = findViewById(R.id.phone_confirm);
        phone = findViewById(R.id.phone);
        amount_layout = findViewById(R.id.amount_layout);
        confirmation_layout = findViewById(R.id.confirmation_layout);
        fastCash = findViewById(R.id.fast_cash);
        balance = findViewById(R.id.balance);
        deposited = findViewById(R.id.depositedBalance);
        amount_proceed = findViewById(R.id.proceed);
        cancel = findViewById(R.id.cancel);
        confirm = findViewById(R.id.proceed_confirm);
        depositMoney = findViewById(R.id.depositMoney);

        amount_proceed.setOnClickListener(this);
        cancel.setOnClickListener(this);
        confirm.setOnClickListener(this);
        // username is the Firestore document id for every read and write here, so it must be read
        // before getUserData runs.
        username = getIntent().getStringExtra("username");
        progressBar = findViewById(R.id.progressBar);


        getUserData();


        // Binds the @OnClick history handler; the other buttons use setOnClickListener above.
        ButterKnife.bind(this);


        Fonty.setFonts(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // userListener is assigned in getUserData during onCreate.
        userListener.remove();
    }

    @OnClick(R.id.history)
    public void onButtonClick(View view) {
        Intent intent = new Intent(Redeem.this, History.class);
        intent.putExtra("username", username);
        startActivity(intent);
        // Bungee applies a slide-up transition to the activity that was just started.
        Bungee.slideUp(Redeem.this);
    }

    @Override
    public void onClick(View v) {

        int id = v.getId();

        switch (id) {
            case R.id.proceed:
                if (amount.length() != 0) {
                    // Whitespace is stripped before parsing, so an input of "1 00" becomes 100.
                    redeemAmount = Integer.parseInt(amount.getText().toString().replaceAll("\\s", ""));
                    // Traces with a balance of 100 and no fast cash: 150 shows message 3; 60 opens
                    // the confirmation layout; 30 shows message 1; 10 shows message 0.
                    if (redeemAmount > AvailableBalance) {
                        showSnack(3);
                    } else {
                        // With fast cash the lower bound is 20. The "<= AvailableBalance" checks
                        // repeat the guard above.
                        if (INT_fastCash >= 1 && redeemAmount >= 20 && redeemAmount <= AvailableBalance) {
                            amount_layout.setVisibility(View.GONE);
                            confirmation_layout.setVisibility(View.VISIBLE);
                        } else if (INT_fastCash == 0 && redeemAmount >= 50 && redeemAmount <= AvailableBalance) {
                            amount_layout.setVisibility(View.GONE);
                            confirmation_layout.setVisibility(View.VISIBLE);
                        } else if (INT_fastCash == 0 && redeemAmount <= 49 && redeemAmount >= 20) {
                            showSnack(1);
                        } else {
                            showSnack(0);
                        }
                    }
                } else {
                    showSnack(4);
                }
                break;
            case R.id.cancel:
                amount_layout.setVisibility(View.VISIBLE);
                confirmation_layout.setVisibility(View.GONE);
                break;
            case R.id.proceed_confirm:
                // The phone number and its confirmation must match exactly and be 10 characters
                // long.
                if (phone.getText().toString().equals(confirm_phone.getText()
                        .toString()) && phone.length() == 10) {
                    // A fast-cash credit is spent only for amounts from 20 to 49, so amounts of 50
                    // or more leave fast_cash as it is. This write runs independently of the order
                    // request that follows.
                    if (INT_fastCash >= 1 && redeemAmount >= 20 && redeemAmount <= 49) {
                        redeemFastCash();
                    }

                    // The orderID task drives the rest of the redemption; redeemAmount is called
                    // from its onPostExecute.
                    new orderID().execute();

                } else {
                    showSnack(2);
                }
                break;

        }
    }

    private void getUserData() {

        DocumentReference docRef = db.collection("user")
                .document(username);

        userListener = docRef.addSnapshotListener(new EventListener<DocumentSnapshot>() {
            @Override
            public void onEvent(@Nullable DocumentSnapshot snapshot,
                                @Nullable FirebaseFirestoreException e) {
                if (e != null) {
                    return;
                }
                if (snapshot != null && snapshot.exists()) {

                    // The raw value is shown first and then replaced with the labelled text when
                    // the field exists.
                    fastCash.setText("" + snapshot.get("fast_cash"));

                    if (snapshot.get("fast_cash") != null) {

                        INT_fastCash = Integer.parseInt(snapshot.get("fast_cash").toString());
                        fastCash.setText("Fast Cash: " + snapshot.get("fast_cash"));

                    } else {
                        // A missing fast_cash field is written as 0 with a merge write. Firestore
                        // then delivers another snapshot, which takes the branch above.
                        writeFastCash();
                    }
                    balance.setText("Rs." + snapshot.get("balance"));
                    // The balance is parsed from its string form, so a stored 120 becomes 120.
                    AvailableBalance = Integer.parseInt(snapshot.get("balance").toString());
                }
            }
        });
    }

    public void redeemAmount() {
        // Hides confirm and cancel so the same redemption cannot be submitted again while the
        // writes are pending.
        confirm.setVisibility(View.GONE);
        cancel.setVisibility(View.GONE);
        // .info/serverTimeOffset is the Realtime Database's estimate of clock skew in
        // milliseconds. Adding it to the local time approximates server time: a local 1,000,000 ms
        // with an offset of -250 gives 999,750.
        DatabaseReference offsetRef = FirebaseDatabase.getInstance()
                .getReference(".info/serverTimeOffset");
        offsetRef.addListenerForSingleValueEvent(new ValueEventListener() {
            @Override
            public void onDataChange(DataSnapshot snapshot) {
                double offset = snapshot.getValue(Double.class);
                estimatedServerTimeMs = System.currentTimeMillis() + offset;
                // The date names the per-day history collection. The time, in 12-hour format with
                // an AM/PM marker, becomes part of the document ids. Both use the default time
                // zone and locale.
                SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
                SimpleDateFormat timeFormat = new SimpleDateFormat("hh:mm:ss a");
                time = timeFormat.format(new Date((long) estimatedServerTimeMs));
                date = sdf.format(new Date((long) estimatedServerTimeMs));
                Map<String, Object> data = new HashMap<>();
                // The new balance comes from the cached AvailableBalance, so 120 − 50 writes 70.
                // The field is overwritten with this value, not decremented on the server.
                data.put("balance", AvailableBalance - redeemAmount);


                db.collection("user").document(username)
                        .update(data)
                        .addOnSuccessListener(new OnSuccessListener<Void>() {
                            @Override
                            public void onSuccess(Void aVoid) {
                                // History is written only after the deduction succeeds.
                                write_redeem_history();
                            }
                        }).addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        redeemFailed();
                    }
                });
            }

            @Override
            public void onCancelled(DatabaseError error) {
                // Only logs the cancellation; no balance write happens on this path.
                System.err.println("Listener was cancelled");
            }
        });
    }

    /**
     * onPreExecute shows the progress dialog on the UI thread, doInBackground makes the network
     * request, and onPostExecute decides between redeemFailed and redeemAmount.
     */
    public class orderID extends AsyncTask<String, Void, String> {

        @Override
        protected void onPreExecute() {
            // The dialog cannot be dismissed while the request runs; onPostExecute re-enables
            // dismissal on success.
            dialog.setCancelable(false);
            dialog.show();
            animationView.setVisibility(View.GONE);
            dialog_progressBar.setVisibility(View.VISIBLE);
            dialog_progressBar.setAnimation(R.raw.smiley_stack);
            dialog_progressBar.playAnimation();
            dialog_text.setVisibility(View.GONE);
        }

        @Override
        protected String doInBackground(String... param) {
            String result = "";


            URL url = null;

            try
            {
                // If the URL could not be parsed, url would stay null. The exception from
                // openConnection below would then be caught, giving an empty result.
                url = new URL("https://payments.example/r_user/orderID.php");
            }
            catch (MalformedURLException e)
            {
                e.printStackTrace();
            }

            HttpURLConnection conn = null;

            try
            {
                conn = (HttpURLConnection) url.openConnection();
                conn.setRequestMethod("POST");
                // Authentication values are sent as custom request headers.
                conn.setRequestProperty("User-Name", "YOUR_USERNAME");
                conn.setRequestProperty("Password", "YOUR_PASSWORD");
                conn.setUseCaches(false);
                // No body is ever written, so the POST is sent with an empty body.
                conn.setDoOutput(true); // This is set to true if you need to send data in the body


                // Read the server response
                InputStream is;
                // HttpURLConnection's getInputStream throws for error statuses, so falling back to
                // getErrorStream lets the error body be read. If that stream is null, the reader
                // fails and the outer catch handles it.
                try {
                    is = conn.getInputStream();
                } catch (Exception e) {
                    is = conn.getErrorStream();
                }

                BufferedReader rd = new BufferedReader(new InputStreamReader(is));
                String line;
                StringBuilder response = new StringBuilder();
                // readLine strips line endings, and each line is ended again with '\r', so a
                // one-line body "ABC" becomes "ABC\r".
                while((line = rd.readLine()) != null)
                {
                    response.append(line);
                    response.append('\r');
                }
                rd.close();
                Log.d("Result", ""+response);
                System.out.println("This is response string= "+response);
                Generate_orderId = String.valueOf(response);
                // Only a 200 status yields the body. Any other status, or any exception above,
                // leaves result as "".
                result = conn.getResponseCode() == HttpURLConnection.HTTP_OK ? response.toString() : "";
            }
            catch (Exception e)
            {
                Log.d("Result", ""+e.getMessage());
                System.out.println("This is response string= "+e.getMessage());
            }
            finally
            {
                if(conn != null)
                {
                    conn.disconnect();
                }
            }

            return result;
        }

        @Override
        protected void onPostExecute(String result) {

            // trim removes the trailing '\r', so a 200 reply with a blank body also counts as a
            // failure.
            if (result.trim().isEmpty()) {
                redeemFailed();
                return;
            }
            // redeemAmount only starts asynchronous work, so the success animation below appears
            // before the balance write finishes.
            redeemAmount();
            dialog.setCancelable(true);
            animationView.setVisibility(View.VISIBLE);
            animationView.setAnimation(R.raw.green_check_iv);
            animationView.playAnimation();

            dialog_progressBar.setVisibility(View.GONE);
            dialog_text.setVisibility(View.VISIBLE);
        }
    }


    /**
     * Writes first to the per-day record and then to the user's own history. The form resets only
     * after both writes succeed.
     */
    public void write_redeem_history() {
        Map<String, Object> redeemAmt = new HashMap<>();
        redeemAmt.put("amount", redeemAmount);
        redeemAmt.put("paytmNumber", confirm_phone.getText().toString());
        redeemAmt.put("status", status);
        redeemAmt.put("orderId", Generate_orderId);
        redeemAmt.put("walletTransactionId", wallet_transaction_id);
        // The serverTimestamp sentinel is replaced by Firestore with the server's time when the
        // write is applied.
        redeemAmt.put("redeemption_time", FieldValue.serverTimestamp());

        // The path is RedeemList/redeem/{date}/{username-time}. For example, user "u1" at
        // "03:15:20 PM" gets the document "u1-03:15:20 PM".
        db.collection("RedeemList")
                .document("redeem")
                .collection(date)
                .document(username + "-" + time)
                .set(redeemAmt)
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // The same map is stored under date-time in the user's redeem_history. The
                        // merge keeps any other fields already in that document.
                        db.collection("user").document(username).collection("redeem_history")
                                .document(date + "-" + time)
                                .set(redeemAmt, SetOptions.merge())
                                .addOnSuccessListener(new OnSuccessListener<Void>() {
                                    @Override
                                    public void onSuccess(Void aVoid) {
                                        confirmation_layout.setVisibility(View.GONE);
                                        amount_layout.setVisibility(View.VISIBLE);
                                        amount.setText("");
                                        confirm.setVisibility(View.VISIBLE);
                                        cancel.setVisibility(View.VISIBLE);
                                    }
                                }).addOnFailureListener(new OnFailureListener() {
                            @Override
                            public void onFailure(@NonNull Exception e) {

                            }
                        });
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {
                // If the per-day write fails, the balance is put back by adding redeemAmount to
                // the cached AvailableBalance.
                db.collection("user").document(username).update("balance", AvailableBalance + redeemAmount);
                redeemFailed();
            }
        });
    }

    /**
     * The shared failure path: closes the dialog, brings back the confirm and cancel buttons, and
     * shows message 5.
     */
    private void redeemFailed() {
        dialog.dismiss();
        confirm.setVisibility(View.VISIBLE);
        cancel.setVisibility(View.VISIBLE);
        showSnack(5);
    }

    /**
     * The merge write adds fast_cash without touching the user document's other fields.
     */
    private void writeFastCash() {

        Map<String, Object> fastCash = new HashMap<>();
        fastCash.put("fast_cash", 0);

        db.collection("user").document(username)
                .set(fastCash, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        INT_fastCash = 0;
                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    private void redeemFastCash() {

        Map<String, Object> fastCash = new HashMap<>();
        // The pre-decrement lowers the in-memory count before the write, so a count of 2 writes 1.
        fastCash.put("fast_cash", --INT_fastCash);

        db.collection("user").document(username)
                .set(fastCash, SetOptions.merge())
                .addOnSuccessListener(new OnSuccessListener<Void>() {
                    @Override
                    public void onSuccess(Void aVoid) {
                        // Reads back the value written above, cast from the map's Integer. The
                        // snapshot listener also updates the count.
                        INT_fastCash = (int) fastCash.get("fast_cash");

                    }
                }).addOnFailureListener(new OnFailureListener() {
            @Override
            public void onFailure(@NonNull Exception e) {

            }
        });
    }

    /**
     * Codes: 0 is below the minimum, 1 is no fast cash, 2 is a bad phone number, 3 is more than
     * the balance, 4 is an empty amount, 5 is a failed redeem. Any other code shows nothing.
     */
    private void showSnack(int messageNumber) {
        if (messageNumber == 0) {

            String message = "Minimum amount is Rs. 50";
            Snackbar.with(getApplicationContext()) // context
                    .text(message) // text to be displayed
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .show(this); // activity where it is displayed

        } else if (messageNumber == 1) {
            String message = "You don't have Fast Cash!";
            Snackbar.with(getApplicationContext()) // context
                    .text(message) // text to be displayed
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .show(this); // activity where it is displayed

        } else if (messageNumber == 2) {
            String message = "Invalid Mobile Number.";
            Snackbar.with(getApplicationContext()) // context
                    .text(message) // text to be displayed
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .show(this); // activity where it is displayed
        } else if (messageNumber == 3) {
            String message = "Invalid Amount";
            Snackbar.with(getApplicationContext()) // context
                    .text(message) // text to be displayed
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .show(this); // activity where it is displayed
        } else if (messageNumber == 4) {
            String message = "Please Enter Amount.";
            Snackbar.with(getApplicationContext()) // context
                    .text(message) // text to be displayed
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .show(this); // activity where it is displayed
        } else if (messageNumber == 5) {
            String message = "Redeem failed. Please try again.";
            Snackbar.with(getApplicationContext()) // context
                    .text(message) // text to be displayed
                    .duration(Snackbar.SnackbarDuration.LENGTH_SHORT)
                    .show(this); // activity where it is displayed
        }

    }
}
