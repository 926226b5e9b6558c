/*
 * Wires the four TextView fields of a History.HistoryHolder to views in one row layout, then
 * clears them again. The constructor looks up each view by id and casts it. unbind must follow the
 * constructor and can succeed only once.
 */
package com.quasavex.quasavex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class History$HistoryHolder_ViewBinding implements Unbinder {
    private History.HistoryHolder target;

    @UiThread
    public History$HistoryHolder_ViewBinding(History.HistoryHolder target, View source) {
        this.target = target;

        // Each lookup throws if the id is missing from the row or the view is not a TextView, and
        // the message names the field it was filling.
        target.textAmount = Utils.findRequiredViewAsType(source, R.id.Amount, "field 'textAmount'", TextView.class);
        target.textPaytmNumber = Utils.findRequiredViewAsType(source, R.id.PaytmNumber, "field 'textPaytmNumber'", TextView.class);
        target.textStatus = Utils.findRequiredViewAsType(source, R.id.Status, "field 'textStatus'", TextView.class);
        target.textOrderID = Utils.findRequiredViewAsType(source, R.id.OrderID, "field 'textOrderID'", TextView.class);
    }

    @Override
    @CallSuper
    public void unbind() {
        History.HistoryHolder target = this.target;
        // A second unbind finds target already nulled and fails here rather than doing nothing.
        if (target == null) throw new IllegalStateException("Bindings already cleared.");
        this.target = null;

        target.textAmount = null;
        target.textPaytmNumber = null;
        target.textStatus = null;
        target.textOrderID = null;
    }
}
