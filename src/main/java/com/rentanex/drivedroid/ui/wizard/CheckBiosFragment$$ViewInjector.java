/*
 * Attaches debounced click listeners that call CheckBiosFragment.proceed and support. Both buttons
 * must exist in the layout, or findRequiredView fails at inject time.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rentanex.drivedroid.R;

public class CheckBiosFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, CheckBiosFragment target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.proceed, "method 'proceed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.proceed();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.support, "method 'support'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.support();
      }
    });
  }

  /**
   * Empty because the fragment has no view fields to clear.
   */
  public static void reset(CheckBiosFragment target) {
  }
}
