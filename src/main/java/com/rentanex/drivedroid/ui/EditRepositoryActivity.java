/*
 * Adds or edits a repository row. onCreate looks up the row whose _id matches the "id" extra; with
 * no match the screen works in add mode with empty fields. Official repositories are shown
 * read-only, with an official marker and no Save item. onAccept inserts or updates the name and
 * url and finishes with RESULT_OK, while the up button finishes with RESULT_CANCELED.
 */
package com.rentanex.drivedroid.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ContentValues;
import android.content.pm.ActivityInfo;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.TextView;

import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.SQLiteHelper;

public class EditRepositoryActivity extends Activity {
	TextView nameBox;
	TextView urlBox;
	long repositoryId;
	/**
	 * Drives the read-only mode and whether onCreateOptionsMenu offers Save.
	 */
	boolean official;
	/**
	 * Stays null for official repositories, so no menu item can match it in onOptionsItemSelected.
	 */
	MenuItem okItem;

	@SuppressLint("NewApi")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getActionBar().setDisplayHomeAsUpEnabled(true);
		getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);

		setContentView(R.layout.repositoryeditlayout);

		nameBox = (TextView) findViewById(R.id.name);
		urlBox = (TextView) findViewById(R.id.url);

		// -1 when the extra is absent, which onAccept treats as a new row.
		repositoryId = getIntent().getLongExtra("id", -1);

		SQLiteDatabase db = SQLiteHelper.getInstance(getBaseContext()).getReadableDatabase();
		Cursor cursor = db.query(
			"repositories",
			new String[]{
				"official",
				"name",
				"url"
			},
			"_id = ?",
			new String[]{Long.toString(repositoryId)},
			null,
			null,
			null,
			null);

		if (cursor.moveToFirst()) {
			setTitle("Edit repository");

			// The official column is true only when stored as 1.
			official = cursor.getInt(0) == 1;
			nameBox.setText(cursor.getString(1));
			urlBox.setText(cursor.getString(2));
		} else {
			setTitle("Add repository");

			official = false;
			nameBox.setText("");
			urlBox.setText("");
		}

		cursor.close();

		// The official marker shows only for official rows, and both text fields are disabled for
		// them.
		findViewById(R.id.official).setVisibility(official ? View.VISIBLE : View.GONE);
		nameBox.setEnabled(!official);
		urlBox.setEnabled(!official);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		if (!official) {
			(okItem = menu.add("Save"))
				.setIcon(R.drawable.ic_action_accept)
				.setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);
		}
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		switch (item.getItemId()) {
			case android.R.id.home:
				setResult(RESULT_CANCELED);
				finish();
				return true;
			default:
				// Save is added without an id, so it is recognised by reference.
				if (item == okItem) {
					onAccept();
				}
		}
		return super.onOptionsItemSelected(item);
	}

	public void onAccept() {
		SQLiteDatabase db = new SQLiteHelper(getBaseContext()).getWritableDatabase();
		try {
			String name = nameBox.getText().toString();
			String url = urlBox.getText().toString();

			ContentValues values = new ContentValues();
			values.put("name", name);
			values.put("url", url);
			// -1 selects an insert; any other id updates the row with that _id.
			if (repositoryId == -1) {
				// New rows start enabled, so the "enabled = 1" query in DistributionListActivity
				// picks them up.
				values.put("enabled", 1);
				db.insert("repositories", null, values);
			} else {
				// An update writes only name and url, leaving enabled and official as stored.
				db.update(
					"repositories",
					values,
					"_id = ?",
					new String[]{Long.toString(repositoryId)});
			}
		} finally {
			db.close();
		}
		setResult(RESULT_OK);
		finish();
	}
}
