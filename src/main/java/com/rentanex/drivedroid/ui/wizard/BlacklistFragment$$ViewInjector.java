/*
 * Wires a BlacklistFragment to its inflated layout. Three fields receive the page flipper and the
 * two message views, and six buttons get click listeners that call the fragment's matching skip,
 * retry and proceed methods. Every lookup goes through findRequiredView, so a layout missing any
 * of these ids fails at inject time rather than later.
 */
package com.rentanex.drivedroid.ui.wizard;

import android.view.View;
import android.widget.TextView;
import android.widget.ViewFlipper;

import butterknife.ButterKnife;
import butterknife.internal.DebouncingOnClickListener;

import com.rentanex.drivedroid.R;

public class BlacklistFragment$$ViewInjector {
  public static void inject(ButterKnife.Finder finder, BlacklistFragment target, Object source) {
    View view;
    view = (View) finder.findRequiredView(source, R.id.viewFlipper, "field 'flipper'");
    target.flipper = (ViewFlipper) view;
    view = (View) finder.findRequiredView(source, R.id.supportedMessage, "field 'supportedMessage'");
    target.supportedMessage = (TextView) view;
    view = (View) finder.findRequiredView(source, R.id.unsupportedMessage, "field 'unsupportedMessage'");
    target.unsupportedMessage = (TextView) view;
    // DebouncingOnClickListener suppresses rapid repeat clicks, so a quick double tap reaches skip
    // only once.
    view = (View) finder.findRequiredView(source, R.id.skip, "method 'skip'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.skip();
      }
    });
    // skip2 and the three proceed buttons below all end up emitting the same PositiveEvent in the
    // fragment, just like skip.
    view = (View) finder.findRequiredView(source, R.id.skip2, "method 'skip2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.skip2();
      }
    });
    // retry is the one button that emits no event; it restarts the compatibility lookup instead.
    view = (View) finder.findRequiredView(source, R.id.retry, "method 'retry'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.retry();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.proceed, "method 'proceed'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.proceed();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.proceed2, "method 'proceed2'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.proceed2();
      }
    });
    view = (View) finder.findRequiredView(source, R.id.proceed3, "method 'proceed3'");
    view.setOnClickListener(new DebouncingOnClickListener() {
      @Override public void doClick(View v) {
        target.proceed3();
      }
    });
  }

  /**
   * Nulls only the three view fields; the click listeners set in inject stay attached to the
   * views.
   */
  public static void reset(BlacklistFragment target) {
    target.flipper = null;
    target.supportedMessage = null;
    target.unsupportedMessage = null;
  }
}
