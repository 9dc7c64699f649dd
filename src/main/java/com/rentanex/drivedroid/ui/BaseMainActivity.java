/*
 * Opens the image list, acts on the intent that started the activity and on later ones, and checks
 * the stored version and image directory on each resume. The last version seen and the image
 * directory come from Preferences. The directory the list last showed is kept in a field between
 * resumes.
 */
package com.rentanex.drivedroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import java.io.File;

import com.rentanex.drivedroid.DPackage;
import com.rentanex.drivedroid.Preferences;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.images.activities.ImageListActivity;
import com.rentanex.drivedroid.di.Components;

/**
 * The main screen's base: the image list, with its ad container under it. The services' notifications
 * open it to refresh the list ("refresh") or to show an error report (action "report").
 */
public class BaseMainActivity extends ImageListActivity {
	/**
	 * Null until the first resume, which only records the directory; later resumes compare against
	 * it.
	 */
	private File listedImageDirectory;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showListFragment();
		handleIntent(getIntent());
	}

	/**
	 * After an upgrade, shows what is new since the version that ran last (a first start only stores
	 * the version), and refreshes the list when the image directory changed meanwhile.
	 */
	@Override
	protected void onResume() {
		super.onResume();
		Preferences preferences = new Preferences(this);
		int lastVersion = preferences.getLastVersion();
		int currentVersion = new DPackage(this).getVersionCode();
		// The version is saved before the upgrade check, so the upgrade screen opens once per
		// change. From 40 to 42 it opens with last_version 40, and the next resume reads 42 and
		// shows nothing. A downgrade from 45 to 42 only stores 42, and 0 marks a first start.
		if (lastVersion != currentVersion) {
			preferences.setLastVersion(currentVersion);
		}
		if (lastVersion != 0 && lastVersion < currentVersion) {
			startActivity(new Intent(this, UpgradedActivity.class).putExtra("last_version", lastVersion));
		}

		File imageDirectory = preferences.getImageDirectory();
		// This also fires when the directory became null, since a non-null File never equals null.
		if (listedImageDirectory != null && !listedImageDirectory.equals(imageDirectory)) {
			Components.from(this).imageStore().refresh();
		}
		listedImageDirectory = imageDirectory;
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	/**
	 * Both checks run on every intent, so one intent can show a report and refresh the list.
	 */
	void handleIntent(Intent intent) {
		if ("report".equals(intent.getAction())) {
			new AlertDialog.Builder(this)
					.setTitle(R.string.error_report)
					.setMessage(intent.getStringExtra("message"))
					.setPositiveButton(android.R.string.ok, null)
					.show();
		}
		if (intent.getBooleanExtra("refresh", false)) {
			Components.from(this).imageStore().refresh();
		}
	}
}
