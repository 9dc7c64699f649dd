/*
 * Hooks the proceed button of PluginUSBFragment's layout to its proceed method through a
 * debouncing click listener; reset is empty because no view fields are kept.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.ButterKnife.Finder;

import com.rentanex.drivedroid.R;

public class PluginUSBFragment$$ViewInjector {
  public static void inject(Finder finder, final PluginUSBFragment target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.proceed, "method 'proceed'");
    view.setOnClickListener(
      new butterknife.internal.DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.proceed();
        }
      });
  }

  public static void reset(PluginUSBFragment target) {
  }
}
