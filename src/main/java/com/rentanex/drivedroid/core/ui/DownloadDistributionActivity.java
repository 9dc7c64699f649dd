/*
 * Fetches a JSON array of downloadable distributions from a server and shows it as a list. The
 * list is cached in memory for the activity's lifetime. Tapping an entry opens
 * DownloadDistributionFileActivity with that entry's JSON as a string. refresh chooses between a
 * view shown when there is no download manager, the cached list and a background fetch, and the
 * Refresh item clears the cache first.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import android.view.Menu;
import android.view.MenuItem;

import com.rentanex.drivedroid.ui.BaseListActivity;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.core.HttpHelper;
import com.rentanex.drivedroid.core.R;
import com.rentanex.drivedroid.core.SharedHelper;

import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDistributionActivity extends BaseListActivity {

	/**
	 * Null until a fetch succeeds or after Refresh clears it, and refresh fetches again only while
	 * it is null.
	 */
	private List<JSONObject> distributionsCache;
	MenuItem refreshItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setTitle("Download distribution");
		getActionBar().setDisplayHomeAsUpEnabled(true);

		refresh();
	}
	
	/**
	 * Looks up the class by name, so platforms without DownloadManager give false instead of
	 * failing later.
	 */
	public boolean hasDownloadManager() {
		try {
			Class.forName("android.app.DownloadManager");
			return true;
		} catch (ClassNotFoundException e) {
			return false;
		}
	}
	
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			// Up goes to the main activity with CLEAR_TOP instead of just finishing.
			startActivity(new Intent(this, SharedHelper.instance().getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
			return true;
		default:
			if (item == refreshItem) {
				distributionsCache = null;
				refresh();
			}
			return super.onOptionsItemSelected(item);
		}
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		refreshItem = menu.add("Refresh");
		refreshItem.setIcon(R.drawable.ic_action_refresh).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		return super.onCreateOptionsMenu(menu);
	}

	public void refresh() {
		// Checked first, so without a download manager neither the cache nor the network is used.
		if (!hasDownloadManager()) {
			showAlternativeView(R.layout.nodownloadmanager);
			return;
		}
		if (distributionsCache != null) {
			showDistributionList(distributionsCache);
			return;
		}

		// Show list of distributions to download
		new AsyncTask<Integer, Integer, List<JSONObject>>() {

			@Override
			protected void onPreExecute() {
				showWaitingView("Retrieving distributions...");
			}

			@Override
			protected List<JSONObject> doInBackground(Integer... integers) {
				try {
					JSONArray array = HttpHelper
							.getJSONArray(new URL(Utils.serverUrl(DownloadDistributionActivity.this,
									"https://downloads.example/apps/drivedroid/distributions.json")));
					// copy the array into a list
					List<JSONObject> list = new ArrayList<JSONObject>();
					// A JSONException partway through keeps the entries read so far and returns
					// that list. Any other failure, such as network or URL errors, returns null.
					try {
						for (int i = 0; i < array.length(); i++) {
							list.add(array.getJSONObject(i));
						}
					} catch (JSONException e) {
						e.printStackTrace();
					}
					return list;
				} catch (Exception e) {
					e.printStackTrace();
				}
				return null;
			}

			@Override
			protected void onPostExecute(List<JSONObject> result) {
				// Null means the fetch failed: the adapter is cleared and nothing is cached, so
				// the next refresh tries again.
				if (result == null) {
					Toast.makeText(DownloadDistributionActivity.this,
							 "Could not retrieve distributions",
							Toast.LENGTH_SHORT).show();
					setListAdapter(null);
					showListView();
				} else {
					distributionsCache = result;
					showDistributionList(result);
				}
			}

		}.execute();
	}

	public void showDistributionList(List<JSONObject> result) {
		setListAdapter(new DistributionAdapter(this, result));
		showListView();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The item is cast to JSONObject and passed on in its string form.
		JSONObject distro = (JSONObject) getListAdapter().getItem(position);
		startActivity(new Intent(this, DownloadDistributionFileActivity.class)
			.putExtra("distribution", distro.toString()));
	}

}
