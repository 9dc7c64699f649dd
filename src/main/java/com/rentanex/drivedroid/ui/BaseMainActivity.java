package com.rentanex.drivedroid.ui;

import android.os.Bundle;

import com.rentanex.common.activities.BaseActivity;
import com.rentanex.drivedroid.R;

/**
 * The main screen's base: the image list layout with its ad container.
 */
public class BaseMainActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_images);
	}
}
