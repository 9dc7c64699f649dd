/*
 * Adapter for a list of image files in which each row shows one icon slot per logical unit
 * followed by the file name. A slot shows the unit's icon when the unit's extension matches the
 * file's extension, ignoring case, and a dot otherwise. Every row has the same number of slots,
 * one per entry in the unit list, in its order.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.rentanex.drivedroid.ImageFile;
import com.rentanex.drivedroid.R;

import java.util.List;

public class ImageAdapter extends BaseAdapter {
	private Context context;
	private List<ImageFile> files;
	/**
	 * Its order fixes the left-to-right order of the icon slots in every row.
	 */
	private List<ImageAdapter.LogicalUnit> units;

	public ImageAdapter(Context context, List<ImageFile> files, List<ImageAdapter.LogicalUnit> logicalUnits) {
		this.context = context;
		this.files = files;
		this.units = logicalUnits;
	}

	/**
	 * Pairs a file extension with the icon drawn for files of that extension.
	 */
	public static class LogicalUnit {
		public String extension;
		public int iconResId;

		public LogicalUnit(String extension, int iconResId) {
			this.extension = extension;
			this.iconResId = iconResId;
		}
	}

	@Override
	public int getCount() {
		return files.size();
	}

	@Override
	public Object getItem(int position) {
		return files.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The position doubles as the id.
		return position;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ImageFile rootFile = files.get(i);

		// A new row is inflated on every call and the recycled view is ignored, so icons added to
		// earlier rows never build up.
		View layout = View.inflate(context, R.layout.imagerow, null);

		LinearLayout unitContainer = (LinearLayout) layout.findViewById(R.id.unitcontainer);
		TextView label = (TextView) layout.findViewById(R.id.text1);

		ImageView iv;

		// One icon per logical unit: the unit's icon if it matches this file, a dot otherwise
		for(int unitIdx=0; unitIdx < units.size(); unitIdx++) {
			LogicalUnit unit = units.get(unitIdx);
			iv = new ImageView(context);
			// Example: with units "iso" and "img" and a file extension "ISO", the row shows the
			// iso icon and then a dot.
			if (unit.extension.equalsIgnoreCase(rootFile.extension)) {
				iv.setImageResource(unit.iconResId);
			} else {
				iv.setImageResource(R.drawable.ic_action_dot);
			}
			unitContainer.addView(iv);	
		}

		label.setText(rootFile.name);

		return layout;
	}
}
