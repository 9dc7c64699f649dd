/*
 * Form for creating a new image file: a name plus extension, a size with unit, a partition table
 * option and a filesystem. onCreate subscribes to the image directory store twice. One
 * subscription keeps the current directory in a field; the other computes that directory's free
 * space on an IO thread and shows it in MB. The Create menu item runs createImage, which validates
 * the fields, resolves the target path in that directory and passes the job to CreateImageService
 * with a "create" action, then finishes with RESULT_OK.
 */
package com.rentanex.drivedroid.components.images.activities;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.FileSizeUnit;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.Utils;
import com.rentanex.drivedroid.common.Preferences;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectory;
import com.rentanex.drivedroid.components.imagedirectories.ImageDirectoryStore;
import com.rentanex.drivedroid.components.images.services.CreateImageService;
import com.rentanex.drivedroid.di.Components;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;
import java.util.Set;

import javax.inject.Inject;

import rx.Observable;
import rx.android.schedulers.AndroidSchedulers;
import rx.functions.Action1;
import rx.functions.Func1;
import rx.schedulers.Schedulers;

public class ImageCreateActivity extends BaseActivity {
  TextView filenameView;
  Spinner fileExtensionSpinner;
  TextView sizeView;
  Spinner sizeUnitSpinner;
  CheckBox partitionTableCheckBox;
  Spinner filesystemSpinner;
  TextView freeSpaceView;
  TextView fileSizeWarningView;
  MenuItem createMenuItem;
  Preferences preferences;

  @Inject
  ImageDirectoryStore imageDirectoryStore;

  /**
   * Set by the first store subscription; null until the store emits, and createImage builds the
   * file path from it.
   */
  ImageDirectory imageDirectory;

  /**
   * The empty string lets the user give no extension; ".img" at index 1 is selected by default
   * below.
   */
  final String[] fileExtensions = new String[]{"", ".img"};

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);

    getSupportActionBar().setDisplayHomeAsUpEnabled(true);
    getWindow().setUiOptions(ActivityInfo.UIOPTION_SPLIT_ACTION_BAR_WHEN_NARROW);

    setTitle("Create image");

    // Must run before imageDirectoryStore is used a few lines down, since the field is null until
    // injection.
    Components.from(this).inject(this);

    preferences = new Preferences(this);

    setContentView(R.layout.activity_create_image);

    filenameView = (TextView) findViewById(R.id.filename);
    fileExtensionSpinner = (Spinner) findViewById(R.id.fileExtension);
    sizeView = (TextView) findViewById(R.id.size);
    sizeUnitSpinner = (Spinner) findViewById(R.id.sizeUnit);
    partitionTableCheckBox = (CheckBox) findViewById(R.id.partitiontable);
    filesystemSpinner = (Spinner) findViewById(R.id.filesystemType);
    freeSpaceView = (TextView) findViewById(R.id.freeSpace);
    fileSizeWarningView = (TextView) findViewById(R.id.fileSizeWarning);

    imageDirectoryStore.observeImageDirectory()
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<ImageDirectory>bindToLifecycle())
        .subscribe(new Action1<ImageDirectory>() {
          @Override
          public void call(ImageDirectory imageDirectory) {
            ImageCreateActivity.this.imageDirectory = imageDirectory;
          }
        });

    imageDirectoryStore.observeImageDirectory()
        .observeOn(Schedulers.io())
        .map(new Func1<ImageDirectory, Long>() {
          @Override
          public Long call(ImageDirectory imageDirectory) {
            return new File(imageDirectory.getPath()).getFreeSpace();
          }
        })
        .observeOn(AndroidSchedulers.mainThread())
        .compose(this.<Long>bindToLifecycle())
        .onErrorResumeNext(Observable.<Long>just(null))
        .subscribe(new Action1<Long>() {
          @Override
          public void call(Long freeSpace) {
            if (freeSpace == null) {
              freeSpaceView.setText("Unknown");
            } else {
              // 1048576 is 1024*1024; integer division truncates, so 5,000,000 bytes shows as "4
              // MB".
              freeSpaceView.setText((freeSpace / 1048576L) + " MB");
            }
          }
        });

    sizeUnitSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, FileSizeUnit.ALL));
    // Selects the default unit by its position in FileSizeUnit.ALL.
    sizeUnitSpinner.setSelection(Arrays.asList(FileSizeUnit.ALL).indexOf(FileSizeUnit.DEFAULT_UNIT));

    fileExtensionSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, fileExtensions));
    fileExtensionSpinner.setSelection(1);

    // The filesystem choices are the keys of CreateImageService.fileSystems, in that map's
    // iteration order.
    Set<String> fileSystemSet = CreateImageService.fileSystems.keySet();
    String[] fileSystems = new String[fileSystemSet.size()];
    fileSystemSet.toArray(fileSystems);

    filesystemSpinner.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_spinner_dropdown_item, fileSystems));
  }

  /**
   * Multiplies the typed count by the selected unit's byteCount; "10" with a unit of 1048576 bytes
   * gives 10485760. The product isn't range-checked, so a huge count wraps the way Java long
   * multiplication does.
   */
  public long getSizeInBytes() {
    FileSizeUnit unit = (FileSizeUnit) sizeUnitSpinner.getSelectedItem();
    long s = Utils.parseLongOrZero(sizeView.getText().toString());

    return s * unit.byteCount;
  }

  @Override
  public boolean onCreateOptionsMenu(Menu menu) {
    createMenuItem = menu.add("Create");
    createMenuItem.setIcon(R.drawable.ic_content_save)
        .setShowAsAction(MenuItem.SHOW_AS_ACTION_IF_ROOM | MenuItem.SHOW_AS_ACTION_WITH_TEXT);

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
        // The Create item is matched by reference, since it has no id; the call still falls
        // through to super.
        if (item == createMenuItem) {
          createImage();
        }
        return super.onOptionsItemSelected(item);
    }
  }

  /**
   * Writes the message only if the field has no error yet, so on a field checked twice the first
   * failing check's text stays. Returns whether this check failed, even if its message wasn't
   * shown.
   */
  public boolean setFieldError(TextView view, String error) {
    if (view.getError() == null) view.setError(error);
    return error != null;
  }

  public boolean setFieldErrorIf(TextView view, String error, boolean cond) {
    return setFieldError(view, cond ? error : null);
  }

  /**
   * All arguments are evaluated before the call, so every check runs and every failing field gets
   * a message, not just the first.
   */
  public boolean anyTrue(boolean... conds) {
    for (boolean b : conds)
      if (b)
        return true;
    return false;
  }

  public void createImage() {
    String filename = filenameView.getText().toString() + fileExtensionSpinner.getSelectedItem();
    // Trimming happens after the extension is added, so " disk " with ".img" gives "disk .img";
    // the space before the extension stays.
    filename = filename.trim();
    long size = getSizeInBytes();
    boolean createPartitionTable = partitionTableCheckBox.isChecked();
    String fileSystem = (String) filesystemSpinner.getSelectedItem();

    // Clears old errors first; otherwise setFieldError would keep the stale message and skip the
    // new one.
    filenameView.setError(null);
    sizeView.setError(null);

    boolean invalid = anyTrue(
        setFieldErrorIf(filenameView, "Invalid filename", filename.contains("/") || "".equals(filenameView.getText().toString().trim())),
        setFieldErrorIf(sizeView, "DriveDroid requires a minimum of 4MB", size < 4 * 1024 * 1024),
        setFieldErrorIf(sizeView, "MBR requires a minimum of 512 bytes", createPartitionTable && size < 512)
    );

    if (!invalid) {
      // Uses whatever directory the store subscription last delivered.
      File filePath = new File(imageDirectory.getPath(), filename);
      String absoluteFilePath;
      try {
        // The canonical form resolves "." and ".." and symbolic links; if that lookup fails with
        // IOException, the plain absolute path is sent instead.
        absoluteFilePath = filePath.getCanonicalPath();
      } catch(IOException ioe) {
        absoluteFilePath = filePath.getAbsolutePath();
      }

      Toast.makeText(this, "Creating image in background...", Toast.LENGTH_LONG).show();

      // These extra keys and the "create" action must match what CreateImageService reads.
      startService(new Intent(this, CreateImageService.class)
          .setAction("create")
          .putExtra("filename", absoluteFilePath)
          .putExtra("size", size)
          .putExtra("partitiontable", createPartitionTable)
          .putExtra("filesystem", fileSystem)
      );

      setResult(RESULT_OK);
      finish();
    }
  }
}
