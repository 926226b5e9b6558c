/*
 * Lists a user's redeem history from Cloud Firestore in a RecyclerView. onCreate reads the
 * username from the launching intent and binds the views. It then calls init to set a vertical
 * layout manager and get the Firestore instance. Next it builds a FirestoreRecyclerAdapter over
 * that user's redeem_history subcollection, newest first, binding each document as a
 * history_response into a HistoryHolder row. The adapter receives data only between onStart and
 * onStop, so it must exist before onStart runs.
 */
package com.quasavex.quasavex;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v7.app.AppCompatActivity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;

import com.firebase.ui.firestore.FirestoreRecyclerAdapter;
import com.firebase.ui.firestore.FirestoreRecyclerOptions;
import com.google.firebase.firestore.FirebaseFirestore;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.Query;
import com.jaeger.library.StatusBarUtil;
import com.marcinorlowski.fonty.Fonty;

public class History extends AppCompatActivity {

    LinearLayoutManager linearLayoutManager;

    @BindView(R.id.history_list)
    RecyclerView history_List;


    String username;
    private FirestoreRecyclerAdapter adapter;
   private  FirebaseFirestore db;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_history);
        StatusBarUtil.setTranslucent(this,25);
        Fonty.context(this)
                .regularTypeface("Quicksand-Regular.ttf")
                .italicTypeface("Corben-Bold.ttf")
                .boldTypeface("Quicksand-Medium.ttf")
                .done();


        // The username is used as the document id under the user collection, so the query built in
        // getHistoryList depends on this extra being present.
        username = getIntent().getStringExtra("username");

        // Binding must happen before init, because init sets the layout manager on the bound
        // history_List.
        ButterKnife.bind(this);
        Fonty.setFonts(this);
        init();
        getHistoryList();
    }

    private void init() {

        linearLayoutManager = new LinearLayoutManager(this.getApplicationContext(), LinearLayoutManager.VERTICAL, false);
        history_List.setLayoutManager(linearLayoutManager);
        db = FirebaseFirestore.getInstance();
    }

    private void getHistoryList() {

        // Reads the path user/{username}/redeem_history, sorted by redeemption_time in descending
        // order so the latest redemption is shown first.
        Query query = db.collection("user").document(username).collection("redeem_history").orderBy("redeemption_time", Query.Direction.DESCENDING);

        FirestoreRecyclerOptions<history_response> response = new FirestoreRecyclerOptions.Builder<history_response>()
                .setQuery(query, history_response.class)
                .build();
        adapter = new FirestoreRecyclerAdapter<history_response, HistoryHolder>(response) {
            @Override
            public void onBindViewHolder(@NonNull History.HistoryHolder historyHolder, int i, @NonNull history_response dataResponse) {
                // Appending an empty string turns the amount into text before it is set on the
                // view.
                historyHolder.textAmount.setText(dataResponse.getAmount()+"");
                historyHolder.textPaytmNumber.setText(dataResponse.getPaytmNumber());
                historyHolder.textStatus.setText(dataResponse.getStatus());
                historyHolder.textOrderID.setText(dataResponse.getOrderId());
            }

            @NonNull
            @Override
            public History.HistoryHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
                View view = LayoutInflater.from(parent.getContext())
                        .inflate(R.layout.redeem_history_list_item, parent, false);
                return new HistoryHolder(view);
            }

            @Override
            public void onError(@NonNull FirebaseFirestoreException e) {
              Log.e("error", e.getMessage());
            }
        };
        adapter.notifyDataSetChanged();
        history_List.setAdapter(adapter);
    }


    @Override
    public void onStart() {
        super.onStart();
        // Starts listening to the query so rows appear and update live. adapter is non-null here
        // because onCreate builds it before onStart.
        adapter.startListening();
    }

    @Override
    public void onStop() {
        super.onStop();
        // Stops the snapshot listener while the screen is hidden; onStart resumes it.
        adapter.stopListening();
    }

    /**
     * Inner, non-static holder for one redeem_history_list_item row, whose four fields are filled
     * by the generated ButterKnife binding.
     */
    public class HistoryHolder extends RecyclerView.ViewHolder {

        @BindView(R.id.Amount)
        TextView textAmount;

        @BindView(R.id.PaytmNumber)
        TextView textPaytmNumber;

        @BindView(R.id.Status)
        TextView textStatus;

        @BindView(R.id.OrderID)
        TextView textOrderID;

        public HistoryHolder(View itemView) {
            super(itemView);

            // Fills the fields through History$HistoryHolder_ViewBinding, so every id must exist
            // in the inflated row.
            ButterKnife.bind(this, itemView);
        }
    }
}
