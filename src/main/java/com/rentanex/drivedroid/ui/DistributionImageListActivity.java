/*
 * Shows the releases of one distribution, which arrives as JSON in the "distribution" intent
 * extra, sorted with the comparators nested in the order version (reversed), architecture, size.
 * loadIntent runs on create and on every new intent, and onNewIntent rebuilds the menu so the
 * Website item follows the current distribution. Tapping a release hands its URL to downloadUri,
 * which queues the file with the system DownloadManager into the configured image directory under
 * a free name. It then records the download in the "images" table and opens the system downloads
 * screen.
 */
package com.rentanex.drivedroid.ui;

import android.annotation.SuppressLint;
import android.app.DownloadManager;
import android.content.ActivityNotFoundException;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.preference.PreferenceManager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.rentanex.drivedroid.DLog;
import com.rentanex.drivedroid.MainActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.SQLiteHelper;
import com.rentanex.drivedroid.comparers.ArchComparator;
import com.rentanex.drivedroid.comparers.CombineComparator;
import com.rentanex.drivedroid.comparers.LongComparator;
import com.rentanex.drivedroid.comparers.ReverseComparator;
import com.rentanex.drivedroid.comparers.VersionComparator;
import com.rentanex.drivedroid.models.data.Distribution;
import com.rentanex.drivedroid.models.data.Release;

import java.io.File;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class DistributionImageListActivity extends BaseListActivity {
	public static final Comparator<String> versionComparator = new VersionComparator();
	public static final Comparator<String> archComparator = new ArchComparator();
	/**
	 * Version strings go through ReverseComparator, so the list runs in the opposite of
	 * VersionComparator's order.
	 */
	public static final Comparator<Release> fileVersionComparator = new ReleaseVersionComparator(new ReverseComparator<String>(versionComparator));
	public static final Comparator<Release> fileArchComparator = new ReleaseArchComparator(archComparator);
	public static final Comparator<Release> fileSizeComparator = new ReleaseSizeComparator(new LongComparator());

	/**
	 * Set in onCreate before loadIntent runs; downloadUri uses it to enqueue requests.
	 */
	DownloadManager downloadManager;
	/**
	 * Null until loadIntent parses the extra, which is why onCreateOptionsMenu checks it.
	 */
	Distribution distribution;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		downloadManager = (DownloadManager) getSystemService(DOWNLOAD_SERVICE);

		getActionBar().setDisplayHomeAsUpEnabled(true);

		loadIntent(getIntent());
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

	@SuppressLint("NewApi")
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The Website item is added only when the distribution carries a URL.
		if (distribution != null && distribution.url != null) {
			MenuItem website = menu.add("Website");
			website
				.setIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(distribution.url)))
				.setIcon(R.drawable.ic_action_world)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
		}
		return true;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		loadIntent(intent);
		// Rebuilds the menu so the Website item points at the newly loaded distribution.
		invalidateOptionsMenu();
	}

	public void loadIntent(Intent intent) {
		Gson gson = new Gson();
		// Requires the intent to carry extras with a "distribution" string holding a
		// Gson-serialized Distribution.
		String json = intent.getExtras().getString("distribution");
		distribution = gson.fromJson(json, Distribution.class);
		getActionBar().setTitle(distribution.name);

		// Sorting a copy leaves the order of the distribution's own release list unchanged.
		List<Release> sortedList = new ArrayList<Release>();
		sortedList.addAll(distribution.releases);

		Collections.sort(sortedList,
			new CombineComparator<Release>(
				fileVersionComparator,
				new CombineComparator<Release>(
					fileArchComparator,
					fileSizeComparator)));

		DistributionImageAdapter adapter = new DistributionImageAdapter(this, sortedList);
		setListAdapter(adapter);
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		Release file = (Release) getListAdapter().getItem(position);
		downloadUri(Uri.parse(file.url));
	}

	public void downloadUri(Uri uri) {
		DownloadManager.Request request = new DownloadManager.Request(uri);

		SharedPreferences sharedPreferences = PreferenceManager.getDefaultSharedPreferences(DistributionImageListActivity.this);
		// Falls back to an "images" folder inside the public Downloads directory when no
		// image_directory preference is stored.
		String path = sharedPreferences.getString(
				"image_directory",
				new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS), "images").getAbsolutePath());
		File imageDir = new File(path);
		// Creates the directory and any missing parents, so the destination folder exists before a
		// free name is picked inside it.
		imageDir.mkdirs();
		// Named after the last URL segment, with a numeric suffix if a file of that name is
		// already there.
		File f = getNonExistingFile(new File(imageDir, uri.getLastPathSegment()));
		String name = f.getAbsolutePath();
		Uri destinationUri = Uri.fromFile(f);
		DLog.debug("Downloading url '" + uri + "' to destination '" + destinationUri + "'...");
		request.setDestinationUri(destinationUri);
		request.setTitle(uri.getLastPathSegment());
		request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);

		// Stays -1 only when enqueue throws, and both catch branches return before the row is
		// written.
		long downloadId = -1;
		try {
			downloadId = downloadManager.enqueue(request);
		}
		catch (SecurityException e) {
			Toast.makeText(this, "Android does not allow files to be downloaded outside of " + Environment.getExternalStorageDirectory() + ". Please choose a different image directory.", Toast.LENGTH_LONG).show();
			return;
		}
		catch (IllegalArgumentException e) {
			Toast.makeText(this, "Your device does not seem to have a download manager", Toast.LENGTH_LONG).show();
			return;
		}

		// Links the file's display name and absolute path to the DownloadManager id.
		ContentValues values = new ContentValues();
		values.put("displayname", f.getName());
		values.put("path", name);
		values.put("downloadId", downloadId);

		SQLiteDatabase context = SQLiteHelper.getInstance(this).getWritableDatabase();
		try {
			context.insert("images", null, values);	
		}
		finally {
			context.close();	
		}

		try {
			// Opens the system downloads screen; without a handler for it, only a toast is shown.
			startActivity(new Intent().setAction(DownloadManager.ACTION_VIEW_DOWNLOADS));
		}
		catch (ActivityNotFoundException e) {
			Toast.makeText(this, "Your device does not seem to have a download manager", Toast.LENGTH_LONG).show();
		}
	}

	// Appends "-1", "-2", ... before the extension until the name is free
	public File getNonExistingFile(File f) {
		// Example: if "disk.iso" and "disk-1.iso" both exist, the loop tries "disk-1.iso" and then
		// returns "disk-2.iso"; a missing file is returned unchanged.
		if (f.exists()) {
			String fileName = f.getName();
	        String rootName = fileName;
	        String extension = "";
	        int idxSeparator = fileName.lastIndexOf('.');
	        // Requiring the dot past index 0 keeps a leading-dot name whole: ".img" becomes
	        // ".img-1", not "-1.img".
	        if (idxSeparator > 0) {
	        	rootName = fileName.substring(0, idxSeparator);
	        	extension = fileName.substring(idxSeparator);
	        }
			File parentDir = f.getParentFile();
			int i = 1;
			do {
				f = new File (parentDir, rootName + "-" + i + extension);
				++i;
			} while (f.exists());
		}
		return f;
	}
}
