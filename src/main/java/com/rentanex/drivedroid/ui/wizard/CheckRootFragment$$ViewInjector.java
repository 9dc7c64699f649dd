/*
 * Binds the root-check layout to CheckRootFragment. It fills the flipper and failed_description
 * fields and attaches four debouncing click listeners. The retry and acquireroot buttons both
 * start acquireRoot, and proceed emits the fragment's positive event. Cancel stops the pending
 * root check and shows the failed panel. reset clears only the two view fields.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rentanex.drivedroid.R;

public class CheckRootFragment$$ViewInjector {
    public static void inject(ButterKnife.Finder finder, CheckRootFragment target, Object source)
    {
        // Each required view is cast to the field's type, so a layout whose view has another class
        // fails here with a ClassCastException.
        target.flipper = ((ViewFlipper)finder.findRequiredView(source, R.id.viewFlipper, "field 'flipper'"));
        target.failed_description = ((TextView)finder.findRequiredView(source, R.id.failed_description, "field 'failed_description'"));
        finder.findRequiredView(source, R.id.retry, "method 'retry'").setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View v) {
            target.acquireRoot();
          }
        });
        finder.findRequiredView(source, R.id.proceed, "method 'proceed'").setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View v) {
            target.proceed();
          }
        });
        // Unsubscribing first stops a pending root-check result from reaching onNext or onError.
        // Then the failed panel is shown as if the check had failed.
        finder.findRequiredView(source, R.id.cancel, "method 'cancel'").setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View v) {
            target.loadSubscription.unsubscribe();
            target.showChild(R.id.failed);
          }
        });
        finder.findRequiredView(source, R.id.acquireroot, "method 'acquireRoot'").setOnClickListener(new DebouncingOnClickListener() {
          @Override public void doClick(View v) {
            target.acquireRoot();
          }
        });
    }

    /**
     * Only the two view fields are nulled. The click listeners stay on the views, which are
     * discarded with the fragment's view hierarchy.
     */
    public static void reset(CheckRootFragment target)
    {
        target.flipper = null;
        target.failed_description = null;
    }
}
