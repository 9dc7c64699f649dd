/*
 * Renders each release JSON object as a two-line row: a file name on top, then version,
 * architecture and a readable size that UserFileSize builds from the byte count.
 */
package com.rentanex.drivedroid.core.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.drivedroid.UserFileSize;
import com.rentanex.drivedroid.ui.GBaseAdapter;

import org.json.JSONObject;

import java.util.List;

/**
 * The releases of a distribution: file name, then version, architecture and size.
 */
public class DistributionFileAdapter extends GBaseAdapter<JSONObject> {
	public DistributionFileAdapter(Context context, List<JSONObject> releases) {
		super(context, releases);
	}

	@Override
	protected View createView(JSONObject release, View view, ViewGroup parent) {
		View row = View.inflate(context, android.R.layout.simple_list_item_2, null);
		String url = release.optString("url");
		((TextView) row.findViewById(android.R.id.text1)).setText(release.optString("filename", url.substring(url.lastIndexOf('/') + 1)));
		((TextView) row.findViewById(android.R.id.text2)).setText(release.optString("version") + " " + release.optString("arch")
				+ " " + UserFileSize.fromBytes(release.optLong("size")));
		return row;
	}
}
