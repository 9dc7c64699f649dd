package com.rentanex.drivedroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.images.activities.ImageListActivity;
import com.rentanex.drivedroid.di.Components;

/**
 * The main screen's base: the image list, with its ad container under it. The services' notifications
 * open it to refresh the list ("refresh") or to show an error report (action "report").
 */
public class BaseMainActivity extends ImageListActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		showListFragment();
		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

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
