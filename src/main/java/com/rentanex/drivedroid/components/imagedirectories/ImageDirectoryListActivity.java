/*
 * Sets up the screen titled "Image directories". The activity component injects the Preferences
 * field first. After that the layout is inflated, its toolbar becomes the action bar with home and
 * up navigation enabled, and the title is set. findCachedViewById keeps each view found in a map
 * keyed by id, which is created on the first call, so repeated lookups skip findViewById.
 */
package com.rentanex.drivedroid.components.imagedirectories;

import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.common.Preferences;
import com.rentanex.drivedroid.di.Components;

import java.util.HashMap;

import javax.inject.Inject;

public final class ImageDirectoryListActivity extends BaseActivity {
    private HashMap<Integer, View> viewCache;
    /**
     * Filled by the inject call in onCreate, so it is null until that call has run.
     */
    @Inject
    public Preferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Runs before setContentView, so preferences is set before any layout work.
        Components.INSTANCE.activityComponent(this)
                .inject(this);


        setContentView(R.layout.activity_image_directory_list);

        // The toolbar has to be looked up after setContentView, because before that findViewById
        // has no layout to search.
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }

        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Image directories");
    }

    @Override
    public View findCachedViewById(int i) {
        if (this.viewCache == null) {
            this.viewCache = new HashMap<Integer, View>();
        }
        View view = this.viewCache.get(i);
        // A miss caches null, and null reads back as a miss, so an id that is not in the layout is
        // searched for again each time.
        if (view == null) {
            view = findViewById(i);
            this.viewCache.put(i, view);
        }
        return view;
    }
}
