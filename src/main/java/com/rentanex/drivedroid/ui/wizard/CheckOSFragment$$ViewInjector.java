/*
 * Binds the four buttons of the OS-check layout to the fragment's handlers. Each button gets a
 * debouncing click listener that calls one method on the target. The USB, CD, no-drive and support
 * buttons map to chooseUsbDrive, chooseCdDrive, retry and showSupport. Each id is looked up with
 * findRequiredView, so inject must run on an inflated view that contains all four.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.view.View;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rentanex.drivedroid.R;

public class CheckOSFragment$$ViewInjector {

  public static void inject(ButterKnife.Finder finder, CheckOSFragment target, Object source)
  {
      finder.findRequiredView(source, R.id.usbdrive, "method 'usbDrive'").setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.chooseUsbDrive();
        }
      });
      finder.findRequiredView(source, R.id.cddrive, "method 'cdDrive'").setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.chooseCdDrive();
        }
      });
      // The nodrive button calls retry. The description string only labels this binding in the
      // error raised when the view is missing.
      finder.findRequiredView(source, R.id.nodrive, "method 'noDrive'").setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.retry();
        }
      });
      finder.findRequiredView(source, R.id.support, "method 'support'").setOnClickListener(new DebouncingOnClickListener() {
        @Override public void doClick(View v) {
          target.showSupport();
        }
      });
  }

  /**
   * There is nothing to clear, because inject assigns no fields on the target and only attaches
   * listeners.
   */
  public static void reset(CheckOSFragment target)
  {
  }
}
