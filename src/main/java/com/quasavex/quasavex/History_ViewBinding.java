/*
 * Binds History's history_List field to the RecyclerView with id history_list, and clears that
 * field again on unbind.
 */
package com.quasavex.quasavex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class History_ViewBinding implements Unbinder {
  private History target;

  @UiThread
  public History_ViewBinding(History target) {
    // Looks views up in the activity's whole window, so setContentView must already have run.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public History_ViewBinding(History target, View source) {
    this.target = target;

    target.history_List = Utils.findRequiredViewAsType(source, R.id.history_list, "field 'history_List'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    History target = this.target;
    // A second unbind throws; target is nulled before the field is cleared.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.history_List = null;
  }
}
