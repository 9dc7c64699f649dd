/*
 * Lists the distributions offered by every enabled repository. refresh reads the enabled rows from
 * "repositories" and starts one Ion request per repository, all grouped under a new tag. Each
 * response is parsed as a distribution collection, has its URLs resolved by
 * RepositoryDistributionsFuture, and is added to the adapter by RepositoryCallback. The spinner
 * stays visible while requests under the tag are pending. Choosing a distribution opens the image
 * list with that distribution as JSON.
 */
package com.rentanex.drivedroid.ui;

import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.Window;
import android.widget.ListView;

import com.google.gson.Gson;
import com.koushikdutta.ion.Ion;
import com.rentanex.drivedroid.MainActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.SQLiteHelper;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.components.downloads.activities.DistributionImageListActivity;
import com.rentanex.drivedroid.components.downloads.activities.RepositoryListActivity;
import com.rentanex.drivedroid.models.data.Distribution;

public class DistributionListActivity extends BaseListActivity {
	/**
	 * Read directly by RepositoryCallback, which adds each repository's distributions to it.
	 */
	DistributionAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so this comes before
		// super.onCreate.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		super.onCreate(savedInstanceState);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		setTitle("Download distribution");

		setProgressBarIndeterminate(true);
		setProgressBarIndeterminateVisibility(true);

		adapter = new DistributionAdapter(this);
		setListAdapter(adapter);

		refresh();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		MenuItem item = menu.add("Manage repositories");
		item.setIcon(R.drawable.ic_action_preferences)
			.setIntent(new Intent(this, RepositoryListActivity.class))
			.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				startActivity(new Intent(this, MainActivity.class).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				return true;
		}
		return super.onOptionsItemSelected(item);
	}

	public void refresh() {
		adapter.refresh();
		// A fresh tag per refresh makes the pending-request count cover only this refresh's
		// requests.
		Object tag = new Object();

		SQLiteDatabase db = SQLiteHelper.getInstance(this).getReadableDatabase();
		Cursor cursor = db.query(
				"repositories",
				new String [] {
						"_id",
						"name",
						"url"
				},
				"enabled = ?",
				new String[]{ Integer.toString(1) },
				null,
				null,
				null);

		while (cursor.moveToNext()) {
			RepositoryInfo info = new RepositoryInfo(
					cursor.getLong(0),
					cursor.getString(1),
					Utils.serverUrl(this, cursor.getString(2)));

			// Fetch the repository's distribution list, grouped under the tag so pending requests can be counted
			Ion.with(this).load(info.url)
				.group(tag)
				.as(new DistributionTypeToken())
				.then(new RepositoryDistributionsFuture(info))
				.setCallback(new RepositoryCallback(this, this, tag));
		}
		cursor.close();

		// With no enabled repositories nothing is pending, so the spinner is hidden at once.
		boolean isParsing = Ion.getDefault(this).getPendingRequestCount(tag) > 0;
		setProgressBarIndeterminateVisibility(isParsing);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Distribution distribution = (Distribution) getListAdapter().getItem(position);
		// The chosen release's result goes to this screen's caller.
		Intent i = new Intent(this, DistributionImageListActivity.class).addFlags(Intent.FLAG_ACTIVITY_FORWARD_RESULT);
		// The distribution travels as Gson JSON under the "distribution" key.
		i.putExtra("distribution", new Gson().toJson(distribution));
		startActivity(i);
	}

	/**
	 * Carries a repository row's id, name and resolved URL to RepositoryDistributionsFuture, which
	 * copies them into the Repository it produces.
	 */
	public static class RepositoryInfo {
		public long id;
		public String name;
		public String url;

		public RepositoryInfo(long id, String name, String url) {
			this.id = id;
			this.name = name;
			this.url = url;
		}
	}
}
