package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for R.id.nodrive, attached in CheckOSFragment$$ViewInjector.inject.
 */
final
 class CheckOSFragment$$ViewInjector$3 extends DebouncingOnClickListener {
    private CheckOSFragment fragment;

    CheckOSFragment$$ViewInjector$3(CheckOSFragment paramCheckOSFragment)
  {
    this.fragment = paramCheckOSFragment;
  }
  @Override
  public final void doClick(View v) {fragment.retry();}
}
