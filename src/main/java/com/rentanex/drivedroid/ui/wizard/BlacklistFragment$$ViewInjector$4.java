package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the proceed button; it only forwards to proceed().
 */
final class BlacklistFragment$$ViewInjector$4 extends DebouncingOnClickListener {
  private BlacklistFragment fragment;

  BlacklistFragment$$ViewInjector$4(BlacklistFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void doClick(View v) {
    fragment.proceed();
  }
}
