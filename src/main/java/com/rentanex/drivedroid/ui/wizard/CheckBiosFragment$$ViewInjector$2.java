package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the support button; it only forwards to support().
 */
final class CheckBiosFragment$$ViewInjector$2 extends DebouncingOnClickListener {
  private CheckBiosFragment fragment;

  CheckBiosFragment$$ViewInjector$2(CheckBiosFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void doClick(View v) {
    fragment.support();
  }
}
