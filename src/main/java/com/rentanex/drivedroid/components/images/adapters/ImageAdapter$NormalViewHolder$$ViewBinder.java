/*
 * Copies the views of a list row into a NormalViewHolder. bind looks up each required view by id
 * in source, casts it to the holder field's type and stores it, and unbind clears the same five
 * fields. NormalViewHolder's constructor reaches bind through ButterKnife.bind, so the fields are
 * set before the holder's own bind runs.
 */
package com.rentanex.drivedroid.components.images.adapters;

import android.view.View;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentanex.common.views.ObservableImageView;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.images.views.ImageHostStatusView;

// Generated code from Butter Knife. Do not modify!
public class ImageAdapter$NormalViewHolder$$ViewBinder<T extends ImageAdapter.NormalViewHolder>
    implements ButterKnife.ViewBinder<T> {
  /**
   * Each lookup carries a field description, so a layout missing that id fails with the field
   * named. The image id feeds the imageView field.
   */
  @Override
  public void bind(final ButterKnife.Finder finder, final T target, Object source) {
    View view;
    view = finder.findRequiredView(source, R.id.title, "field 'title'");
    target.title = finder.castView(view, R.id.title, "field 'title'");
    view = finder.findRequiredView(source, R.id.size, "field 'size'");
    target.size = finder.castView(view, R.id.size, "field 'size'");
    view = finder.findRequiredView(source, R.id.fileName, "field 'fileName'");
    target.fileName = finder.castView(view, R.id.fileName, "field 'fileName'");
    view = finder.findRequiredView(source, R.id.logicalUnitState, "field 'logicalUnitState'");
    target.logicalUnitState = finder.castView(view, R.id.logicalUnitState, "field 'logicalUnitState'");
    view = finder.findRequiredView(source, R.id.image, "field 'imageView'");
    target.imageView = finder.castView(view, R.id.image, "field 'imageView'");
  }

  /**
   * Nulling the fields lets the holder stop referring to the row's views.
   */
  @Override
  public void unbind(T target) {
    target.title = null;
    target.size = null;
    target.fileName = null;
    target.logicalUnitState = null;
    target.imageView = null;
  }
}
