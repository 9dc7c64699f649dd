package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for R.id.proceed. It moves on without waiting for a root result.
 */
final
 class CheckRootFragment$$ViewInjector$2 extends DebouncingOnClickListener {
    private CheckRootFragment fragment;

    CheckRootFragment$$ViewInjector$2(CheckRootFragment paramCheckRootFragment)
  {
    this.fragment = paramCheckRootFragment;
  }
  @Override
  public final void doClick(View v) {fragment.proceed();}
}
