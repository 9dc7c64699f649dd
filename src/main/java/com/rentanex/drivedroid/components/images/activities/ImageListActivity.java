/*
 * Hosts the image list screen. onCreate sets the layout, injects dependencies, binds the toolbar
 * and installs it as the action bar. showListFragment puts an ImageListFragment into the container
 * at most once for each activity instance.
 */
package com.rentanex.drivedroid.components.images.activities;

import android.os.Bundle;
import android.support.v7.widget.Toolbar;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.images.fragments.ImageListFragment;
import com.rentanex.drivedroid.di.Components;

public class ImageListActivity extends BaseActivity {
  @Bind(R.id.toolbar)
  protected Toolbar toolbar;

  /**
   * Kept only in memory, so it starts false again on every new instance, including after
   * recreation.
   */
  private boolean fragmentShown = false;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    setContentView(R.layout.activity_images);

    Components.from(this).inject(this);

    // Must come after setContentView, because bind looks up R.id.toolbar in the inflated layout.
    ButterKnife.bind(this);

    setSupportActionBar(toolbar);
  }

  public void showListFragment() {
    if (fragmentShown)
      return;

    // replace removes any fragment already in the container before adding the new list fragment.
    getSupportFragmentManager()
        .beginTransaction()
        .replace(R.id.imagelist_fragment, new ImageListFragment())
        .commit();

    fragmentShown = true;
  }
}
