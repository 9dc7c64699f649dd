package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for R.id.acquireroot, attached in CheckRootFragment$$ViewInjector.inject.
 */
final
 class CheckRootFragment$$ViewInjector$4 extends DebouncingOnClickListener {
    private CheckRootFragment fragment;

    CheckRootFragment$$ViewInjector$4(CheckRootFragment paramCheckRootFragment)
  {
    this.fragment = paramCheckRootFragment;
  }
  @Override
  public final void doClick(View v) {fragment.acquireRoot();}
}
