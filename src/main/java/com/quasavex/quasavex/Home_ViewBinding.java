/*
 * Binds Home's quiz_List field to the RecyclerView with id quiz_list, and sets the field back to
 * null on unbind.
 */
package com.quasavex.quasavex;

import android.support.annotation.CallSuper;
import android.support.annotation.UiThread;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import butterknife.Unbinder;
import butterknife.internal.Utils;

public class Home_ViewBinding implements Unbinder {
  private Home target;

  @UiThread
  public Home_ViewBinding(Home target) {
    // Searches the activity's whole window, so the layout must already be set.
    this(target, target.getWindow().getDecorView());
  }

  @UiThread
  public Home_ViewBinding(Home target, View source) {
    this.target = target;

    target.quiz_List = Utils.findRequiredViewAsType(source, R.id.quiz_list, "field 'quiz_List'", RecyclerView.class);
  }

  @Override
  @CallSuper
  public void unbind() {
    Home target = this.target;
    // A repeated unbind throws instead of silently clearing nothing.
    if (target == null) throw new IllegalStateException("Bindings already cleared.");
    this.target = null;

    target.quiz_List = null;
  }
}
