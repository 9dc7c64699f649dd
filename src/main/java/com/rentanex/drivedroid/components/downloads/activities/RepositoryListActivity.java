/*
 * Sets up the screen titled "Image repositories". On creation it asks the activity component to
 * inject this activity, inflates the layout, installs the layout's toolbar as the action bar with
 * home and up navigation enabled, and sets a fixed title. View lookups go through a map keyed by
 * view id that is created on first use, so later lookups of the same id reuse the view found the
 * first time.
 */
package com.rentanex.drivedroid.components.downloads.activities;

import android.database.sqlite.SQLiteOpenHelper;
import android.os.Bundle;
import android.support.v7.app.ActionBar;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.di.Components;

import java.util.HashMap;

public final class RepositoryListActivity extends BaseActivity {
    private HashMap<Integer, View> viewCache;
    SQLiteOpenHelper sqliteHelper;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Injection runs before the layout is inflated, so it happens before any view lookup in
        // this method.
        Components.INSTANCE.activityComponent(this).inject(this);

        setContentView(R.layout.activity_repository_list);

        // This lookup must come after setContentView, because findViewById only searches the
        // layout that has already been inflated.
        setSupportActionBar((Toolbar) findCachedViewById(R.id.toolbar));

        ActionBar supportActionBar = getSupportActionBar();
        if (supportActionBar != null) {
            supportActionBar.setHomeButtonEnabled(true);
        }

        ActionBar supportActionBar2 = getSupportActionBar();
        if (supportActionBar2 != null) {
            supportActionBar2.setDisplayHomeAsUpEnabled(true);
        }

        setTitle("Image repositories");
    }

    @Override
    public View findCachedViewById(int i) {
        // The map is built on the first lookup rather than at construction.
        if (viewCache == null) {
            viewCache = new HashMap<Integer, View>();
        }
        View view = viewCache.get(i);
        // A null result is also put in the map, but get then returns null again, so an id that is
        // absent from the layout is looked up on every call.
        if (view == null) {
            view = findViewById(i);
            viewCache.put(i, view);
        }
        return view;
    }
}
