/*
 * Shows the help page in a WebView that fills the screen and reloads it whenever a new intent
 * arrives. An optional "section" extra becomes the page anchor, and Up returns to the main
 * activity.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Intent;
import android.os.Bundle;
import android.webkit.WebView;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.MenuItem;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.core.SharedHelper;

public class HelpActivity extends SherlockActivity {

	WebView web;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);

		web = new WebView(this);
		setContentView(web);

		handleIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		handleIntent(intent);
	}

	public void handleIntent(Intent intent)
	{
		// The base URL comes from Utils.serverUrl with a built-in default; how it is chosen is up
		// to that method.
		String url = Utils.serverUrl(this, "http://help.example/apps/drivedroid/help.html");
		String section = intent.getStringExtra("section");
		// Example: section "usb" yields a URL ending in "help.html#usb", so the page opens at that
		// anchor.
		if (section != null)
			url += "#" + section;

		web.loadUrl(url);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				// CLEAR_TOP brings back an existing main activity instead of stacking a new one.
				startActivity(new Intent(this, SharedHelper.instance().getMainActivityClass()).addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP));
				return true;
			default:
				return super.onOptionsItemSelected(item);
		}
	}

}
