/*
 * Adapts a list of UsbSystem items into single-line text rows. The constructor flag picks either a
 * single-choice row layout or a plain row layout, and each row's enabled and clickable state
 * follows the item's priority.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.drivedroid.models.view.UsbSystem;

import java.util.List;

public class UsbSystemAdapter extends GBaseAdapter {
	/**
	 * Fixed for the adapter's lifetime, so recycled views always come from the same layout.
	 */
	private boolean singleChoice = true;

	public UsbSystemAdapter(Context context, List<UsbSystem> data, boolean singleChoice) {
		super(context, data);
		this.singleChoice = singleChoice;
	}

	@Override
	protected final View createView(Object item, View view, ViewGroup parent) {
		UsbSystem usbModeSystem = (UsbSystem) item;

		if (view == null) {
			if(singleChoice) {
				view = View.inflate(context, android.R.layout.simple_list_item_single_choice, null);
			} else {
				view = View.inflate(context, android.R.layout.simple_list_item_1, null);
			}
		}

		// These two flags are set independently: priority 0 gives clickable true and enabled
		// false, priority 3 gives clickable false and enabled true, and a negative priority gives
		// neither.
		view.setClickable(usbModeSystem.priority == 0);
		view.setEnabled(usbModeSystem.priority > 0);

		TextView txtView = (TextView) view.findViewById(android.R.id.text1);
		txtView.setText(usbModeSystem.title);
		// `setMinHeight` takes pixels, so the row height does not scale with screen density.
		txtView.setMinHeight(96);
		txtView.setMaxLines(3);

		return view;
	}
}
