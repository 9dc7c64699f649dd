package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for the retry button; it only forwards to retry().
 */
final class BlacklistFragment$$ViewInjector$3 extends DebouncingOnClickListener {
  private BlacklistFragment fragment;

  BlacklistFragment$$ViewInjector$3(BlacklistFragment fragment) {
    this.fragment = fragment;
  }

  @Override public final void doClick(View v) {
    fragment.retry();
  }
}
