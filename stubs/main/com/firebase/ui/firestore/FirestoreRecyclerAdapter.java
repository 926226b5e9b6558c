// Stand-in for FirebaseUI's Firestore adapter: a RecyclerView adapter whose rows follow a live
// query between startListening() and stopListening().
package com.firebase.ui.firestore;

import android.support.v7.widget.RecyclerView;

import com.google.firebase.firestore.DocumentSnapshot;
import com.google.firebase.firestore.EventListener;
import com.google.firebase.firestore.FirebaseFirestoreException;
import com.google.firebase.firestore.ListenerRegistration;
import com.google.firebase.firestore.QuerySnapshot;

import java.util.ArrayList;
import java.util.List;

public abstract class FirestoreRecyclerAdapter<T, VH extends RecyclerView.ViewHolder>
        extends RecyclerView.Adapter<VH> {

    private final FirestoreRecyclerOptions<T> options;
    private List<T> items = new ArrayList<>();
    private ListenerRegistration registration;

    public FirestoreRecyclerAdapter(FirestoreRecyclerOptions<T> options) {
        this.options = options;
    }

    public void startListening() {
        if (registration != null) {
            return;
        }
        registration = options.getQuery().addSnapshotListener(new EventListener<QuerySnapshot>() {
            @Override
            public void onEvent(QuerySnapshot snapshot, FirebaseFirestoreException error) {
                if (error != null) {
                    onError(error);
                    return;
                }
                List<T> rows = new ArrayList<>();
                for (DocumentSnapshot document : snapshot.getDocuments()) {
                    rows.add(document.toObject(options.getModelClass()));
                }
                items = rows;
                // Every snapshot reloads the whole list; FirebaseUI's adapter reports single
                // inserts, moves, changes and removals instead.
                notifyDataSetChanged();
            }
        });
    }

    // Stops following the query and empties the list.
    public void stopListening() {
        if (registration == null) {
            return;
        }
        registration.remove();
        registration = null;
        items = new ArrayList<>();
        notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {
        onBindViewHolder(holder, position, items.get(position));
    }

    protected abstract void onBindViewHolder(VH holder, int position, T model);

    // Receives listener failures; does nothing by default.
    public void onError(FirebaseFirestoreException e) {
    }
}
