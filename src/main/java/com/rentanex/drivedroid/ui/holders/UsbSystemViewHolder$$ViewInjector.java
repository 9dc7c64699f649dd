/*
 * Points the holder's titleView at the row's android.R.id.text1 view, and reset clears that
 * reference again; findRequiredView throws if the row lacks the view.
 */
package com.rentanex.drivedroid.ui.holders;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

public class UsbSystemViewHolder$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, UsbSystemViewHolder target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, android.R.id.text1, "field 'text1'");
    target.titleView = (TextView) view;
  }

  public static void reset(UsbSystemViewHolder target) {
    target.titleView = null;
  }
}
