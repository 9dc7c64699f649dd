/*
 * Binds ChooseUSBSystemFragment's views: inject looks up the flipper and the recycler view by id
 * in the inflated layout and stores them in the fragment's fields, and reset nulls both fields
 * again.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.support.v7.widget.RecyclerView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife.Finder;

import com.rentanex.drivedroid.R;

public class ChooseUSBSystemFragment$$ViewInjector {
  public static void inject(Finder finder, ChooseUSBSystemFragment target, Object source) {
    // findRequiredView fails with the quoted field description if the layout has no view with this
    // id, so both ids must exist in the layout.
    target.flipper = (ViewFlipper) finder.findRequiredView(source, R.id.viewFlipper, "field 'viewFlipper'");
    target.recyclerView = (RecyclerView) finder.findRequiredView(source, R.id.recyclerView, "field 'recyclerView'");
  }

  public static void reset(ChooseUSBSystemFragment target) {
    target.flipper = null;
    target.recyclerView = null;
  }
}
