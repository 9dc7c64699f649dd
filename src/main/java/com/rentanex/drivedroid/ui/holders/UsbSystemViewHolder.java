package com.rentanex.drivedroid.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.ButterKnife;

import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.models.view.UsbSystem;

import rx.Observable;
import rx.android.events.OnClickEvent;
import rx.android.observables.ViewObservable;

/**
 * Holder for one list row that shows a UsbSystem title.
 */
public class UsbSystemViewHolder extends RecyclerView.ViewHolder {

	protected TextView titleView;

	private Observable<OnClickEvent> clicks;

	private UsbSystem system;

	public static UsbSystemViewHolder create(ViewGroup parent) {
		final LayoutInflater inflater = LayoutInflater.from(parent.getContext());
		final View itemView = inflater.inflate(R.layout.usbsystem_list_item, parent, false);
		final UsbSystemViewHolder holder = new UsbSystemViewHolder(itemView);
		return holder;
	}

	private UsbSystemViewHolder(View view) {
		super(view);

		ButterKnife.inject(this, view);

		// The click stream is made once per row view and stays the same across rebinds, so the
		// current system has to be read at click time.
		clicks = ViewObservable.clicks(view);
	}

	public final UsbSystem getSystem() { return system; }

	public final void bind(UsbSystem system) {
		this.system = system;
		// system must not be null; its fields are read right away.
		titleView.setText(this.system.title);
		// A priority of zero or less shows the title disabled, and the title then keeps the taps
		// from the row; an enabled title passes them on to the row's click stream.
		titleView.setClickable(this.system.priority <= 0);
		titleView.setFocusable(this.system.priority <= 0);
		titleView.setEnabled(this.system.priority > 0);
	}

	public final Observable<OnClickEvent> getClicks() { return clicks; }

}
