package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the proceed3 button; it only forwards to proceed3().
 */
final class BlacklistFragment$$ViewInjector$6 extends DebouncingOnClickListener {
  private BlacklistFragment fragment;

  BlacklistFragment$$ViewInjector$6(BlacklistFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void doClick(View v) {
    fragment.proceed3();
  }
}
