/*
 * Shows the releases of one distribution, passed as JSON in the "distribution" intent extra, as a
 * sorted list, and downloads the tapped release through the system DownloadManager. onCreate and
 * onNewIntent both hand their intent to loadIntent. loadIntent sets the title and the optional
 * website URL, adds a filename to each release, and sorts the releases with the static comparators
 * chained through CombineComparator. A list tap passes the release's url to downloadUri, which
 * picks the destination from preferences, enqueues the download and opens the downloads screen.
 */
package com.rentanex.drivedroid.core.ui;

import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.util.Log;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockListActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rentanex.drivedroid.core.R;
import com.rentanex.drivedroid.core.SharedHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class DownloadDistributionFileActivity extends SherlockListActivity {

	/**
	 * Obtained once in onCreate; downloadUri relies on it being set there.
	 */
	DownloadManager downloadManager;

	/**
	 * Null when the distribution JSON has no readable "url"; onCreateOptionsMenu then adds no
	 * website action.
	 */
	Uri distroUrl;
    /**
     * Matched by identity in onOptionsItemSelected, because it is added without an item id.
     */
    MenuItem websiteItem;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		downloadManager = (DownloadManager) getSystemService(Context.DOWNLOAD_SERVICE);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		loadIntent(getIntent());
	}

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                // Up navigation: CLEAR_TOP returns to an existing main activity instance, dropping
                // the activities above it instead of stacking a new one.
                startActivity(new Intent(this, SharedHelper.instance().getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
                return true;
            default:
                // The website action opens distroUrl in a viewer but still falls through to super,
                // so the return value comes from super.
                if (item == websiteItem)
                    startActivity(new Intent(Intent.ACTION_VIEW, distroUrl));

                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (distroUrl != null) {
            websiteItem = menu.add("Website");
            websiteItem.setIcon(R.drawable.ic_action_world).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        }

        return super.onCreateOptionsMenu(menu);
    }

    @Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);

		loadIntent(intent);
	}

	/**
	 * The sign follows a minus b: negative when a is smaller, zero when they are equal.
	 */
	public static final int compare(int a, int b)
	{
		return a - b;
	}

	/**
	 * Orders dotted version strings newest first, because the negated comparisons put larger
	 * numbers earlier. A null version sorts before any other.
	 */
	public static final Comparator<String> versionComparator = new Comparator<String>() {
		@Override
		public int compare(String lhs, String rhs) {
			if (lhs == null && rhs == null)
				return 0;

			if (lhs == null)
				return -1;

			if (rhs == null)
				return +1;

			String[] lversions = lhs.split("\\.");
			String[] rversions = rhs.split("\\.");

			int dots = Math.min(lversions.length, rversions.length);

			for (int i = 0; i < dots; i ++)
			{
				int result;

				// A part that is not a plain integer, such as "1rc", counts as -1 and so sorts
				// after any numeric part.
				int lsubversion = -1, rsubversion = -1;
				try {
					lsubversion = Integer.parseInt(lversions[i]);
				} catch (NumberFormatException e) {}
				try {
					rsubversion = Integer.parseInt(rversions[i]);
				} catch (NumberFormatException e) {}

				// Example with "2.1" against "2.10": the first parts match, then compare(1, 10) is
				// -9, negated to 9, so "2.10" comes first.
				if ((result = -DownloadDistributionFileActivity.compare(lsubversion, rsubversion)) != 0)
					return result;
			}

			// When all shared parts are equal, the version with more parts comes first, so "2.1.1"
			// precedes "2.1".
			return -DownloadDistributionFileActivity.compare(lversions.length, rversions.length);
		}
	};

	/**
	 * Orders architecture names by the fixed priority in fillMap, lowest number first, from i686
	 * through to ia64. Names absent from the map come after every listed one, and null comes
	 * before everything.
	 */
	public static final Comparator<String> archComparator = new Comparator<String>() {
		// Filled once when the comparator instance is built; compare only reads it.
		HashMap<String,Integer> map = fillMap();

		public HashMap<String,Integer> fillMap()
		{
			HashMap<String,Integer> map = new HashMap<String, Integer>();

			int prio = 0;

			map.put("i686",   prio++);
			map.put("i586",   prio++);
			map.put("i386",   prio++);
			map.put("x86_64", prio++);
			map.put("amd64",  prio++);
			map.put("ia64",   prio++);

			return map;
		}

		@Override
		public int compare(String lhs, String rhs) {
			if (lhs == null && rhs == null)
				return 0;
			else if (lhs == null)
				return -1;
			else if(rhs == null)
				return +1;
			else
			{
				Integer lp = map.get(lhs);
				Integer rp = map.get(rhs);

				// Two unlisted names count as equal, which leaves their order to the next
				// comparator in a chain.
				if (lp == null && rp == null)
					return 0;
				else if (lp == null)
					return +1;
				else if (rp == null)
					return -1;
				else
					return DownloadDistributionFileActivity.compare(lp, rp);
			}
		}
	};

	/**
	 * Adapts versionComparator to release objects; a missing "version" field becomes null, which
	 * versionComparator places first.
	 */
	public static final Comparator<JSONObject> fileVersionComparator = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			String lversion = null, rversion = null;

			try { lversion = lhs.getString("version"); } catch (JSONException e) { }
			try { rversion = rhs.getString("version"); } catch (JSONException e) { }

			return versionComparator.compare(lversion, rversion);
		}
	};

	/**
	 * Does the same for the "arch" field, delegating to archComparator.
	 */
	public static final Comparator<JSONObject> fileArchComparator = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			String larch = null, rarch = null;
			try {
				larch = lhs.getString("arch");
			} catch (JSONException e) { }
			try {
				rarch = rhs.getString("arch");
			} catch (JSONException e) { }
			return archComparator.compare(larch, rarch);
		}
	};

	/**
	 * Puts the smaller "size" first; a release with no readable size goes after those that have
	 * one.
	 */
	public static final Comparator<JSONObject> fileSizeComparator = new Comparator<JSONObject>() {
		@Override
		public int compare(JSONObject lhs, JSONObject rhs) {
			Long lsize = null, rsize = null;
			try {
				lsize = lhs.getLong("size");
			} catch (JSONException e) { }
			try {
				rsize = rhs.getLong("size");
			} catch (JSONException e) { }

			if (lsize == null && rsize == null)
				return 0;
			else if (lsize == null)
				return +1;
			else if (rsize == null)
				return -1;
			else
				return lsize.compareTo(rsize);
		}
	};

	/**
	 * Consults second only to break ties of first; nesting it gives the version, then arch, then
	 * size order used in loadIntent. As an inner class it needs an enclosing activity instance.
	 */
	public class CombineComparator<T> implements Comparator<T>
	{
		Comparator<T> first, second;
		public CombineComparator(Comparator<T> first, Comparator<T> second)
		{
			this.first = first;
			this.second = second;
		}

		@Override
		public int compare(T lhs, T rhs) {
			int result;
			if ((result = first.compare(lhs, rhs)) == 0)
				result = second.compare(lhs, rhs);
			return result;
		}
	}

	public void loadIntent(Intent intent)
	{
		try
		{
			// A missing "name", "releases" or release "url" throws JSONException, which skips
			// every later step.
			JSONObject distro = new JSONObject(intent.getExtras().getString("distribution"));
			// Any failure reading or parsing the url, including a missing field, leaves distroUrl
			// null so no website action is shown.
			try { distroUrl = Uri.parse(distro.getString("url")); } catch (Exception e) { distroUrl = null; }

			getSupportActionBar().setTitle(distro.getString("name"));

			// fill in filename
			JSONArray releases = distro.getJSONArray("releases");
			for (int i = 0; i < releases.length(); i++) {
				JSONObject release = releases.getJSONObject(i);
				Uri uri = Uri.parse(release.getString("url"));
				// Stores the URL's last path segment as "filename" in the release object itself,
				// so the objects copied into the list below carry it.
				release.put("filename", uri.getLastPathSegment());
			}

			// copy to list to allow sorting
			List<JSONObject> list = new ArrayList<JSONObject>();
			// JSONArray offers no sort, so the releases are copied into a List first.
			for (int i = 0; i < releases.length(); i++)
				list.add(releases.getJSONObject(i));

			// sort...
			Collections.sort(list, new CombineComparator<JSONObject>(fileVersionComparator, new CombineComparator<JSONObject>(fileArchComparator, fileSizeComparator)));

			// The adapter receives the newest version first, with ties broken by architecture
			// priority and then by ascending size.
			setListAdapter(new DistributionFileAdapter(this, list));
		}
		catch (JSONException e)
		{
			// On a parse failure the error is only logged, and any adapter set earlier stays in
			// place.
			e.printStackTrace();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		// The cast expects each adapter item to be a release JSONObject.
		JSONObject item = (JSONObject) getListAdapter().getItem(position);

		try {
			// A release without "url" throws here; the error is logged and nothing is downloaded.
			Uri downloadUri = Uri.parse(item.getString("url"));

			downloadUri(downloadUri);

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Saves into the "image_directory" preference, or into Downloads/images on external storage by
	 * default, under the URL's last path segment. For example, a URL ending in "foo.iso" is saved
	 * as foo.iso in that directory.
	 */
	public void downloadUri(Uri downloadUri)
	{
		DownloadManager.Request request = new DownloadManager.Request(downloadUri);

		SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(this);
		File downloadDir = new File(preferences.getString("image_directory", new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "images").getAbsolutePath()));
		// Creates the directory before enqueueing so the destination's parent exists; the result
		// is not checked.
		downloadDir.mkdirs();

		File downloadFile = new File(downloadDir, downloadUri.getLastPathSegment());
		Uri downloadDest = Uri.fromFile(downloadFile);

		Log.i("drivedroid", "Downloading url '" + downloadUri + "' to destination '" + downloadDest + "'...");

		request.setDestinationUri(downloadDest);
		request.setTitle(downloadUri.getLastPathSegment());

		try
		{
			// A SecurityException is reported as a destination outside external storage; an
			// IllegalArgumentException is reported as a missing download manager.
			downloadManager.enqueue(request);
		}
		catch (SecurityException e)
		{
			Toast.makeText(this, "Android does not allow files to be downloaded outside of " + Environment.getExternalStorageDirectory() + ". " +
					"Please choose a different image directory.", Toast.LENGTH_LONG).show();
			// Returning here skips opening the downloads screen when nothing was queued.
			return;
		}
		catch (IllegalArgumentException e)
		{
			Toast.makeText(this, "Your device does not seem to have a download manager", Toast.LENGTH_LONG).show();
			return;
		}

		try
		{
			// Shows the system download list so the user can follow the queued transfer.
			startActivity(new Intent().setAction(DownloadManager.ACTION_VIEW_DOWNLOADS));
		}
		catch (ActivityNotFoundException e)
		{
			Toast.makeText(this, "Your device does not seem to have a download manager", Toast.LENGTH_LONG).show();
		}
	}
}
