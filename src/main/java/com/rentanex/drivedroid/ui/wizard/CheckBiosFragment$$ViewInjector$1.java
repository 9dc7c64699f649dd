package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the proceed button; it only forwards to proceed().
 */
final class CheckBiosFragment$$ViewInjector$1 extends DebouncingOnClickListener {
  private CheckBiosFragment fragment;

  CheckBiosFragment$$ViewInjector$1(CheckBiosFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void doClick(View v) {
    fragment.proceed();
  }
}
