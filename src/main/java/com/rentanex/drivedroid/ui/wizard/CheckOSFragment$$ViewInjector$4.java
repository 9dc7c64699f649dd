package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for R.id.support, attached in CheckOSFragment$$ViewInjector.inject.
 */
final
 class CheckOSFragment$$ViewInjector$4 extends DebouncingOnClickListener {
    private CheckOSFragment fragment;

    CheckOSFragment$$ViewInjector$4(CheckOSFragment paramCheckOSFragment)
  {
    this.fragment = paramCheckOSFragment;
  }
  @Override
  public final void doClick(View v) {fragment.showSupport();}
}
