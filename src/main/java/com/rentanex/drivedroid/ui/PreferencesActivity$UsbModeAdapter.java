package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.rentanex.drivedroid.usb.UsbFunction;
import com.rentanex.drivedroid.usb.UsbMode;

import java.util.List;

/**
 * Shows one single-choice row per UsbMode, listing its function names.
 */
public class PreferencesActivity$UsbModeAdapter extends GBaseAdapter {
    public PreferencesActivity$UsbModeAdapter(
            PreferencesActivity activity, Context context, List data) {
        super(context, data);
    }

    @Override
    protected final View createView(Object item, View convertView,
            ViewGroup parent) {
        UsbMode mode = (UsbMode) item;

        View view = View.inflate(context, android.R.layout.simple_list_item_single_choice, null);

        TextView text = (TextView) view.findViewById(android.R.id.text1);

        StringBuilder builder = new StringBuilder();
        boolean first = true;

        // Function names go one per line. Any " + " inside a name is also split, so names "A" and
        // "B + C" give three lines.
        for (UsbFunction function : mode.functions) {
            if (first) first = false;
            else builder.append("\n");

            builder.append(function.name);
        }

        text.setText(builder.toString().replace(" + ", "\n"));
        // The minimum height is in pixels. At most three lines show, and longer lists are cut off.
        text.setMinHeight(96);
        text.setMaxLines(3);

        return view;
    }
}
