package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for R.id.retry. It runs the same root check as acquireroot.
 */
final
 class CheckRootFragment$$ViewInjector$1 extends DebouncingOnClickListener {
    private CheckRootFragment fragment;

    CheckRootFragment$$ViewInjector$1(CheckRootFragment paramCheckRootFragment)
  {
    this.fragment = paramCheckRootFragment;
  }
  @Override
  public final void doClick(View v) {fragment.acquireRoot();}
}
