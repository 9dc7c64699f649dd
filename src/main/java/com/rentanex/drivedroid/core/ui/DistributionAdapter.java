/*
 * Shows each distribution JSON object as a one-line list row holding its "name" value;
 * GBaseAdapter supplies the context and the item list, and it asks createView for each row.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.drivedroid.ui.GBaseAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * The distributions of the download list, by name, as the repository's JSON gives them.
 */
public class DistributionAdapter extends GBaseAdapter<JSONObject> {
	public DistributionAdapter(Context context, List<JSONObject> distributions) {
		super(context, distributions);
	}

	@Override
	protected View createView(JSONObject distribution, View view, ViewGroup parent) {
		// A new row is inflated on every call, and optString yields empty text when "name" is
		// missing.
		TextView row = (TextView) View.inflate(context, android.R.layout.simple_list_item_1, null);
		row.setText(distribution.optString("name"));
		return row;
	}
}
