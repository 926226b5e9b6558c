// Stand-in for the UpdateMe library, whose store version check can't be made here:
// check() finds no newer version and shows nothing.
package io.salyangoz.updateme;

import android.app.Activity;
import android.util.Log;

import io.salyangoz.updateme.listener.OnNegativeButtonClickListener;
import io.salyangoz.updateme.listener.OnPositiveButtonClickListener;

public class UpdateMe {

    public static final String TAG = "UpdateMe";

    private final Activity activity;
    private final int interval;
    private boolean dialogVisible;
    private boolean continueButtonVisible;
    private String positiveText;
    private String negativeText;
    private int iconRes;
    private OnNegativeButtonClickListener negativeListener;
    private OnPositiveButtonClickListener positiveListener;

    private UpdateMe(Activity activity, int interval) {
        this.activity = activity;
        this.interval = interval;
    }

    public static UpdateMe with(Activity activity, int interval) {
        return new UpdateMe(activity, interval);
    }

    public UpdateMe setDialogVisibility(boolean visible) {
        dialogVisible = visible;
        return this;
    }

    public UpdateMe continueButtonVisibility(boolean visible) {
        continueButtonVisible = visible;
        return this;
    }

    public UpdateMe setPositiveButtonText(String text) {
        positiveText = text;
        return this;
    }

    public UpdateMe setNegativeButtonText(String text) {
        negativeText = text;
        return this;
    }

    public UpdateMe setDialogIcon(int drawableRes) {
        iconRes = drawableRes;
        return this;
    }

    public UpdateMe onNegativeButtonClick(OnNegativeButtonClickListener listener) {
        negativeListener = listener;
        return this;
    }

    public UpdateMe onPositiveButtonClick(OnPositiveButtonClickListener listener) {
        positiveListener = listener;
        return this;
    }

    public void check() {
        Log.d(TAG, "No newer version of " + activity.getPackageName() + " found; nothing to show");
    }
}
