package com.rentanex.drivedroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v7.app.AlertDialog;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.di.Components;

/**
 * The main screen's base: the image list layout with its ad container. The services' notifications
 * open it to refresh the list ("refresh") or to show an error report (action "report").
 */
public class BaseMainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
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
