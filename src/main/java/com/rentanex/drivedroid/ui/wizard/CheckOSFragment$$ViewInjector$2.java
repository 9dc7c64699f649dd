package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.internal.DebouncingOnClickListener;

/**
 * Click listener for R.id.cddrive, attached in CheckOSFragment$$ViewInjector.inject.
 */
final
 class CheckOSFragment$$ViewInjector$2 extends DebouncingOnClickListener {
    private CheckOSFragment fragment;

    CheckOSFragment$$ViewInjector$2(CheckOSFragment paramCheckOSFragment)
  {
    this.fragment = paramCheckOSFragment;
  }
  @Override
  public final void doClick(View v) {fragment.chooseCdDrive();}
}
