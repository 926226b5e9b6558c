// Stand-in for the Branch referral service, which can't be reached here: keeps the user's
// referral credits in memory and reports them asynchronously on the main thread.
package io.branch.referral;

import android.os.Handler;
import android.os.Looper;

public class Branch {

    private static final Branch INSTANCE = new Branch();

    private String identity;
    private int credits;

    private Branch() {
    }

    public static Branch getInstance() {
        return INSTANCE;
    }

    public synchronized void setIdentity(String userId) {
        identity = userId;
    }

    public void loadRewards(final BranchReferralStateChangedListener listener) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (listener != null) {
                    // Always reports a change here; Branch reports whether the credits changed.
                    listener.onStateChanged(true, null);
                }
            }
        });
    }

    public synchronized int getCredits() {
        return credits;
    }

    public synchronized void redeemRewards(int count) {
        credits = Math.max(0, credits - Math.max(0, count));
    }

    // For tests only: the one way credits are earned here (a referred friend installing).
    public synchronized void addCredits(int count) {
        credits += count;
    }

    public interface BranchReferralStateChangedListener {
        void onStateChanged(boolean changed, BranchError error);
    }

    public interface BranchLinkCreateListener {
        void onLinkCreate(String url, BranchError error);
    }
}
