package com.rentanex.drivedroid.core.ui;

import com.rentanex.drivedroid.ui.GBaseAdapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.drivedroid.core.ui.views.UsbSystemViewModel;

import java.util.List;

/**
 * Lists USB systems, optionally as single-choice rows. Rows with a priority of 0 or below are
 * shown disabled.
 */
public class UsbSystemAdapter extends GBaseAdapter<UsbSystemViewModel> {
	boolean checkboxList;

	public UsbSystemAdapter(Context context, List<UsbSystemViewModel> list, boolean checkboxList) {
		super(context, list);
		this.checkboxList = checkboxList;
	}

	@Override
	protected View createView(UsbSystemViewModel item, View view, ViewGroup parent) {
		if (view == null) {
			if (checkboxList)
				view = View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
			else
				view = View.inflate(context, android.R.layout.simple_list_item_1, null);
		}
		// A clickable row consumes its own taps, so the list's item click never fires for
		// rows of priority 0 or less, which look disabled.
		view.setClickable(item.priority <= 0);
		view.setEnabled(item.priority > 0);
		TextView text = (TextView) view.findViewById(android.R.id.text1);
		text.setText(item.title);
		text.setMinHeight(96);
		text.setMaxLines(3);
		return view;
	}
}
