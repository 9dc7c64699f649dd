/*
 * Binds ImageListActivity's toolbar field. bind finds R.id.toolbar in the source, failing with a
 * message naming the field if it is absent, and casts it into target.toolbar; unbind sets the
 * field back to null.
 */
package com.rentanex.drivedroid.components.images.activities;

import android.support.v7.widget.Toolbar;
import android.view.View;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.R;

public class ImageListActivity$$ViewBinder<T extends ImageListActivity> implements ButterKnife.ViewBinder<T> {
  @Override
  public void bind(ButterKnife.Finder finder, T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.toolbar, "field 'toolbar'");
    target.toolbar = finder.castView(view, R.id.toolbar, "field 'toolbar'");
  }

  @Override
  public void unbind(T target) {
    target.toolbar = null;
  }
}
