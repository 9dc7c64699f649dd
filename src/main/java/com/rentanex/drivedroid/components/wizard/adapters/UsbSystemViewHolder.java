/*
 * Row holder for one USB system in a RecyclerView list. create inflates the row, the constructor
 * binds text1 and builds a click stream for the whole row, and setUsbSystem shows the name and
 * enables the text only for supported systems.
 */
package com.rentanex.drivedroid.components.wizard.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.usb.UsbSystem;

import rx.Observable;

public class UsbSystemViewHolder extends RecyclerView.ViewHolder {

    @Bind(android.R.id.text1)
    protected TextView text1;

    protected UsbSystem usbSystem;

    protected Observable<Void> clicks;

    public static UsbSystemViewHolder create(ViewGroup parent) {
        return new UsbSystemViewHolder(LayoutInflater.from(parent.getContext())
                .inflate(R.layout.usb_system_list_item, parent, false));
    }

    public UsbSystemViewHolder(View view) {
        super(view);
        ButterKnife.bind(this, view);

        // The click stream is built once per holder and kept across rebinds, so a subscriber must
        // read getUsbSystem at click time to get the current item.
        clicks = RxView.clicks(view);
    }

    public UsbSystem getUsbSystem() {
        return usbSystem;
    }

    public void setUsbSystem(UsbSystem usbSystem) {
        this.usbSystem = usbSystem;

        text1.setText(usbSystem.getName());
        // A support level of 0 or below makes the text non-clickable, unfocusable and disabled; a
        // level of 1 or more turns all three on.
        text1.setClickable(this.usbSystem.getSupportLevel() > 0);
        text1.setFocusable(this.usbSystem.getSupportLevel() > 0);
        text1.setEnabled(this.usbSystem.getSupportLevel() > 0);
    }

    public Observable<Void> getClicks() {
        return clicks;
    }
}
