package com.rentanex.drivedroid.ui.wizard;

import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.R;

public
 class CheckRootFragment$$ViewInjector
{
    /**
     * Sets the view fields first, then the four click listeners. The ids must exist in
     * wizardcheckrootlayout.
     */
    public static void inject(ButterKnife.Finder finder, CheckRootFragment target, Object source)
    {
        target.vs = ((ViewFlipper)finder.findRequiredView(source, R.id.viewFlipper, "field 'vs'"));
        target.failed_description = ((TextView)finder.findRequiredView(source, R.id.failed_description, "field 'failed_description'"));
        finder.findRequiredView(source, R.id.retry, "method 'retry'").setOnClickListener(new CheckRootFragment$$ViewInjector$1(target));
        finder.findRequiredView(source, R.id.proceed, "method 'proceed'").setOnClickListener(new CheckRootFragment$$ViewInjector$2(target));
        finder.findRequiredView(source, R.id.cancel, "method 'cancel'").setOnClickListener(new CheckRootFragment$$ViewInjector$3(target));
        finder.findRequiredView(source, R.id.acquireroot, "method 'acquireRoot'").setOnClickListener(new CheckRootFragment$$ViewInjector$4(target));
    }

    /**
     * Clears only the fields inject set. The click listeners stay on their views.
     */
    public static void reset(CheckRootFragment target)
    {
        target.vs = null;
        target.failed_description = null;
    }
}
