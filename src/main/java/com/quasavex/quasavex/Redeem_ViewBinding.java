/*
 * Wires the Redeem screen's history view to target.onButtonClick through a debouncing click
 * listener, and undoes that wiring in unbind(). The one-argument constructor binds against the
 * activity window's decor view. unbind() may run once only, since the first call clears target and
 * a second call throws IllegalStateException.
 */
package com.quasavex.quasavex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.DebouncingOnClickListener;
import butterknife.internal.Utils;

public class Redeem_ViewBinding implements Unbinder {
  private Redeem target;

  private View historyView;

  @UiThread
  public Redeem_ViewBinding(Redeem target) {
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Redeem_ViewBinding(final Redeem target, View source) {
    this.target = target;

    View view;
    // Fails at bind time when the layout has no view with id history; the description names the
    // handler in that error.
    view = Utils.findRequiredView(source, R.id.history, "method 'onButtonClick'");
    historyView = view;
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override
      public void doClick(View p0) {
        target.onButtonClick(p0);
      }
    });
  }

  @CallSuper
  @Override
  public void unbind() {
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    target = null;

    historyView.setOnClickListener(null);
    historyView = null;
  }
}
