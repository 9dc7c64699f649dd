/*
 * Collects the settings for a new disk image: name, extension, size with its unit, filesystem and
 * whether to add a partition table. onAccept validates them and passes the work to
 * CreateImageService. onCreate binds the layout's views, fills the spinners and shows the free
 * space in the image directory. The action bar's "Create" item calls onAccept, and Up cancels the
 * activity.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.actionbarsherlock.app.SherlockActivity;
import com.actionbarsherlock.view.Menu;
import com.actionbarsherlock.view.MenuItem;
import com.rentanex.drivedroid.core.CreateImageService;
import com.rentanex.drivedroid.core.Preferences;
import com.rentanex.drivedroid.core.R;

import java.io.File;
import java.io.IOException;
import java.util.Set;

public class CreateImageActivity extends SherlockActivity {

	TextView filenameBox;
	Spinner fileExtensionBox;
	TextView sizeBox;
	Spinner sizeUnitBox;
	Spinner filesystemTypeBox;
	CheckBox partitiontableBox;
	MenuItem okItem;
	TextView fileSizeWarningText;
	TextView freeSpaceText;
	Preferences preferences;

	View alertContent;
	
	final String[] sizeUnits = new String[]{"MB", "GB"};
	final String[] extensions = new String[]{"", ".img"};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		getSupportActionBar().setDisplayHomeAsUpEnabled(true);
		getSherlock().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);

		this.setTitle("Create image");
		
		preferences = new Preferences(this);
		setContentView(R.layout.createimagelayout);
		filenameBox = (TextView) this.findViewById(R.id.filename);
		fileExtensionBox = (Spinner) this.findViewById(R.id.fileExtension);
		sizeBox = (TextView) this.findViewById(R.id.size);
		sizeUnitBox = (Spinner) this.findViewById(R.id.sizeUnit);
		partitiontableBox = (CheckBox) this.findViewById(R.id.partitiontable);
		filesystemTypeBox = (Spinner) this.findViewById(R.id.filesystemType);
		freeSpaceText = (TextView) findViewById(R.id.freeSpace);
		fileSizeWarningText = (TextView) findViewById(R.id.fileSizeWarning);

		// Fill freeSpaceText
		File path = preferences.getImageDirectory();
		try {
			// Integer division drops the remainder, so 5,000,000,000 bytes shows as 4768 MB.
			long bytesAvailable = path.getFreeSpace();
			long megaAvailable = bytesAvailable / (1024 * 1024);
			freeSpaceText.setText(megaAvailable + " MB");
		} catch (NoSuchMethodError e) {
			// getFreeSpace is not available on every platform version
			freeSpaceText.setText("Unknown");
		}
		
		// fill drop-down boxes
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, sizeUnits);
		sizeUnitBox.setAdapter(adapter);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, extensions);
		fileExtensionBox.setAdapter(adapter);
		// Index 1 makes ".img" the default extension.
		fileExtensionBox.setSelection(1);
		// The filesystem choices are the keys of CreateImageService.filesystems, in that set's
		// iteration order.
		Set<String> filesystemSet = CreateImageService.filesystems.keySet();
		
		String[] keyArray = new String[filesystemSet.size()];
		filesystemSet.toArray(keyArray);
		adapter = new ArrayAdapter<String>(this,
				android.R.layout.simple_spinner_dropdown_item, keyArray);
		filesystemTypeBox.setAdapter(adapter);
	}
	
	/**
	 * Text that is empty or not a number leaves the size at 0, which the 4 MB check rejects. The
	 * multiplication is done in long, so "2" with GB gives 2 × 1073741824 = 2147483648.
	 */
	public long getFileSize() {
		long fileSize = 0;
		try {
			fileSize = Long.parseLong(sizeBox.getText().toString());
		} catch (NumberFormatException e) {
			
		}
		
		String unitName = (String) sizeUnitBox.getSelectedItem();
		if (unitName.equals("MB")) {
			fileSize *= 1024 * 1024;
		} else if (unitName.equals("GB")) {
			fileSize *= 1024 * 1024 * 1024;
		}
		return fileSize;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// The item is added without an id, so onMenuItemSelected recognises it by reference.
		okItem = menu.add("Create");
		okItem.setIcon(R.drawable.ic_action_accept).setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM|MenuItem.SHOW_AS_ACTION_WITH_TEXT);	
		return true;
	}

	@Override
	public boolean onMenuItemSelected(int featureId, MenuItem item) {
		switch (item.getItemId()) {
		case android.R.id.home:
			setResult(RESULT_CANCELED);
			finish();
			return true;
		default:
			if (item == okItem) {
				onAccept();
			}
			// After onAccept the event still goes to the superclass.
			return super.onMenuItemSelected(featureId, item);
		}
	}

	/**
	 * Sets a message only if the field has none yet, so the first failing check on a field keeps
	 * its text. Returns true when a message was given, meaning the check failed.
	 */
	public boolean error(TextView tv, String error) {
		if (tv.getError() == null)
			tv.setError(error);
		return error != null;
	}
	public boolean error(TextView tv, String error, boolean condition) {
		return error(tv, condition ? error : null);
	}

	/**
	 * Java evaluates every argument before this call, so all checks run and mark their fields
	 * before any result is looked at.
	 */
	public boolean any(boolean... conditions) {
		for (boolean b : conditions) {
			if (b) return true;
		}
		return false;
	}

	public void onAccept() {

		String name = filenameBox.getText().toString();
		String ext = (String) fileExtensionBox.getSelectedItem();
		String fullName = name + ext;
		// Trimming after the extension is added turns " x" plus ".img" into "x.img".
		fullName = fullName.trim();

		long size = getFileSize();
		boolean partitionTable = partitiontableBox.isChecked();
		String filesystemType = (String) filesystemTypeBox.getSelectedItem();
		
		// Reset error messages
		filenameBox.setError(null);
		// Errors are cleared first because error() leaves an existing message in place.
		sizeBox.setError(null);
		
		// check
		if (any(
				error(filenameBox, "Invalid filename", fullName.contains("/") || "".equals(fullName)),
				error(sizeBox, "DriveDroid requires a minimum of 4MB", (size < 4 * 1024 * 1024)),
				error(sizeBox, "MBR requires a minimum of 512 bytes", partitionTable && (size < 512))
				))
			return;

		// create image
		File file = new File(preferences.getImageDirectory(), fullName);
		try {
			fullName = file.getCanonicalPath();
		} catch (IOException e) {
			fullName = file.getAbsolutePath();
		}
		
		Toast.makeText(this, "Creating image in background...", Toast.LENGTH_LONG).show();
		
		// Creation continues in the service after this activity finishes.
		startService(new Intent(this, CreateImageService.class)
			.setAction("create")
			.putExtra("filename", fullName)
			.putExtra("size", size)
			.putExtra("partitiontable", partitionTable)
			.putExtra("filesystem", filesystemType));

		setResult(RESULT_OK);
		finish();
	}
}
