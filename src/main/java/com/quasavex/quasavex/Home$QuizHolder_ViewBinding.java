/*
 * Connects a Home.QuizHolder to its row layout: the constructor looks up each row view by id and
 * stores it in the holder's fields, and unbind sets those fields back to null.
 */
package com.quasavex.quasavex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Home$QuizHolder_ViewBinding implements Unbinder {
  /**
   * The holder being bound. unbind sets it to null, and that null is how a second unbind call is
   * detected.
   */
  private Home.QuizHolder target;

  @UiThread
  public Home$QuizHolder_ViewBinding(Home.QuizHolder target, View source) {
    this.target = target;

    // Each lookup throws an exception naming the field if the id is not found under source or the
    // view found has another type.
    target.textdate = Utils.findRequiredViewAsType(source, R.id.Date, "field 'textdate'", TextView.class);
    target.textmonth = Utils.findRequiredViewAsType(source, R.id.Month, "field 'textmonth'", TextView.class);
    target.textstartTime = Utils.findRequiredViewAsType(source, R.id.startTime, "field 'textstartTime'", TextView.class);
    target.textpoolAmount = Utils.findRequiredViewAsType(source, R.id.poolAmount, "field 'textpoolAmount'", TextView.class);
    target.textEntryFee = Utils.findRequiredViewAsType(source, R.id.entryFee, "field 'textEntryFee'", TextView.class);
    target.textTitle = Utils.findRequiredViewAsType(source, R.id.title, "field 'textTitle'", TextView.class);
    target.play = Utils.findRequiredViewAsType(source, R.id.play, "field 'play'", Button.class);
    target.rs = Utils.findRequiredViewAsType(source, R.id.rs, "field 'rs'", TextView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Home.QuizHolder target = this.target;
    // Only the first unbind succeeds. A later call throws instead of clearing fields that are
    // already null.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.textdate = null;
    target.textmonth = null;
    target.textstartTime = null;
    target.textpoolAmount = null;
    target.textEntryFee = null;
    target.textTitle = null;
    target.play = null;
    target.rs = null;
  }
}
