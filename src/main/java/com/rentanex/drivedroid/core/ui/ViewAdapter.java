/*
 * Adapter whose items are ready-made views: createView returns each item itself and ignores any
 * recycled view.
 */
package com.rentanex.drivedroid.core.ui;

import com.rentanex.drivedroid.ui.GBaseAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.List;

public class ViewAdapter extends GBaseAdapter<View> {
	public ViewAdapter(Context context, List<View> list) {
		super(context, list);
	}

	@Override
	protected View createView(View item, View view, ViewGroup parent) {
		return item;
	}
}
