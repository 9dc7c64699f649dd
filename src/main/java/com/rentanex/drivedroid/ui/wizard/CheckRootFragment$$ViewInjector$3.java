package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

import com.rentanex.drivedroid.R;

/**
 * Click listener for R.id.cancel, attached in CheckRootFragment$$ViewInjector.inject.
 */
final
 class CheckRootFragment$$ViewInjector$3 extends DebouncingOnClickListener {
    private CheckRootFragment fragment;

    CheckRootFragment$$ViewInjector$3(CheckRootFragment paramCheckRootFragment)
  {
    this.fragment = paramCheckRootFragment;
  }
  @Override
  public final void doClick(View v) {
    CheckRootFragment fragment = this.fragment;
    // Unsubscribing first keeps a pending result from emitting PositiveEvent after the failure
    // screen is shown.
    fragment.loadSubscription.unsubscribe();
    fragment.showChild(R.id.failed);
  }
}
