package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the skip2 button; it only forwards to skip2().
 */
final class BlacklistFragment$$ViewInjector$2 extends DebouncingOnClickListener {
  private BlacklistFragment fragment;

  BlacklistFragment$$ViewInjector$2(BlacklistFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void doClick(View v) {
    fragment.skip2();
  }
}
