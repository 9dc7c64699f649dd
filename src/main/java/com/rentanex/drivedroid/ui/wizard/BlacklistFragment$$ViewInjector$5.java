package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the proceed2 button; it only forwards to proceed2().
 */
final class BlacklistFragment$$ViewInjector$5 extends DebouncingOnClickListener {
  private BlacklistFragment fragment;

  BlacklistFragment$$ViewInjector$5(BlacklistFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void doClick(View v) {
    fragment.proceed2();
  }
}
