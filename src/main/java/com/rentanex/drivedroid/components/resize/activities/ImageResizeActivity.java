/*
 * Reads the image path from the "path" extra, shows the file's current size, and pre-fills the
 * field and the unit with it. On Resize it converts the entry to bytes and hands the path and the
 * byte count to ResizeImageService. The activity finishes at once and does not wait for the
 * resize.
 */
package com.rentanex.drivedroid.components.resize.activities;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Spinner;
import android.widget.TextView;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.FileSizeUnit;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.ResizeImageService;
import com.rentanex.drivedroid.UserFileSize;
import com.rentanex.drivedroid.Utils;

import java.io.File;
import java.util.Arrays;

/**
 * Shows an image's size and resizes it to the size entered, through ResizeImageService.
 */
public class ImageResizeActivity extends BaseActivity implements View.OnClickListener {
  TextView currentSizeView;
  TextView sizeView;
  Spinner sizeUnitSpinner;
  String path;

  /**
   * onCreate needs this extra; without it, new File(null) throws.
   */
  public static Intent createIntent(Context context, String path) {
    return new Intent(context, ImageResizeActivity.class).putExtra("path", path);
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_resize_image);
    setTitle("Resize image");

    path = getIntent().getStringExtra("path");
    // File.length gives 0 for a missing file, so such a path shows size zero.
    UserFileSize size = UserFileSize.fromBytes(new File(path).length());

    currentSizeView = (TextView) findViewById(R.id.currentSize);
    sizeView = (TextView) findViewById(R.id.size);
    sizeUnitSpinner = (Spinner) findViewById(R.id.sizeUnit);

    currentSizeView.setText(new File(path).getName() + ": " + size);
    sizeView.setText(Long.toString(size.size));
    sizeUnitSpinner.setAdapter(new ArrayAdapter<>(this, android.R.layout.simple_spinner_dropdown_item, FileSizeUnit.ALL));
    sizeUnitSpinner.setSelection(Arrays.asList(FileSizeUnit.ALL).indexOf(size.unit));
    findViewById(R.id.resize).setOnClickListener(this);
  }

  @Override
  public void onClick(View v) {
    // The number times the unit's byteCount: "2" with a unit whose byteCount is 1024 gives 2048.
    // Text that does not parse gives 0, which is rejected below.
    long size = Utils.parseLongOrZero(sizeView.getText().toString()) * ((FileSizeUnit) sizeUnitSpinner.getSelectedItem()).byteCount;
    if (size <= 0) {
      sizeView.setError("Invalid size");
      return;
    }
    startService(new Intent(this, ResizeImageService.class)
        .setAction("resize")
        .putExtra("filename", path)
        .putExtra("size", size));
    // RESULT_OK means the resize was requested, not that it is done.
    setResult(RESULT_OK);
    finish();
  }
}
