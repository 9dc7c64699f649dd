/*
 * Binds FinalFragment's notes text view and hooks its close and confirm buttons to the matching
 * methods through debouncing click listeners. reset clears only notes, since the buttons are not
 * stored.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife.Finder;

import com.rentanex.drivedroid.R;

public class FinalFragment$$ViewInjector {
  public static void inject(Finder finder, final FinalFragment target, Object source) {
    target.notes = (TextView) finder.findRequiredView(source, R.id.notes, "field 'notes'");
    View view;
    view = finder.findRequiredView(source, R.id.close, "method 'close'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.close();
        }
      });
    // The same local is reused for the second button; each listener calls the target directly and
    // does not use this variable.
    view = finder.findRequiredView(source, R.id.confirm, "method 'confirm'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.confirm();
        }
      });
  }

  public static void reset(FinalFragment target) {
    target.notes = null;
  }
}
