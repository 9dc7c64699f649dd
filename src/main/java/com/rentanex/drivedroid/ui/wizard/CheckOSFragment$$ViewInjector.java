package com.rentanex.drivedroid.ui.wizard;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.R;

public

 class CheckOSFragment$$ViewInjector
{

  /**
   * Wires each button id to its listener. Every id must exist in wizardcheckoslayout.
   */
  public static void inject(ButterKnife.Finder finder, CheckOSFragment target, Object source)
  {
      finder.findRequiredView(source, R.id.usbdrive, "method 'usbDrive'").setOnClickListener(new CheckOSFragment$$ViewInjector$1(target));
      finder.findRequiredView(source, R.id.cddrive, "method 'cdDrive'").setOnClickListener(new CheckOSFragment$$ViewInjector$2(target));
      finder.findRequiredView(source, R.id.nodrive, "method 'noDrive'").setOnClickListener(new CheckOSFragment$$ViewInjector$3(target));
      finder.findRequiredView(source, R.id.support, "method 'support'").setOnClickListener(new CheckOSFragment$$ViewInjector$4(target));
  }

  /**
   * Empty because inject stores no view fields on the fragment, so there is nothing to clear.
   */
  public static void reset(CheckOSFragment target)
  {
  }
}
