// Stand-in for the UpdateMe library, whose store version check can't be made here:
// check() finds no newer version and shows nothing.
package io.salyangoz.updateme;

import android.app.Activity;
import android.util.Log;

import io.salyangoz.updateme.listener.OnNegativeButtonClickListener;
import io.salyangoz.updateme.listener.OnPositiveButtonClickListener;

public class UpdateMe {

    public static final String TAG = "UpdateMe";

    // The dialog settings are taken and dropped: with no store, the dialog is never shown.
    private final Activity activity;

    private UpdateMe(Activity activity) {
        this.activity = activity;
    }

    public static UpdateMe with(Activity activity, int interval) {
        return new UpdateMe(activity);
    }

    public UpdateMe setDialogVisibility(boolean visible) {
        return this;
    }

    public UpdateMe continueButtonVisibility(boolean visible) {
        return this;
    }

    public UpdateMe setPositiveButtonText(String text) {
        return this;
    }

    public UpdateMe setNegativeButtonText(String text) {
        return this;
    }

    public UpdateMe setDialogIcon(int drawableRes) {
        return this;
    }

    public UpdateMe onNegativeButtonClick(OnNegativeButtonClickListener listener) {
        return this;
    }

    public UpdateMe onPositiveButtonClick(OnPositiveButtonClickListener listener) {
        return this;
    }

    public void check() {
        Log.d(TAG, "No newer version of " + activity.getPackageName() + " found; nothing to show");
    }
}
