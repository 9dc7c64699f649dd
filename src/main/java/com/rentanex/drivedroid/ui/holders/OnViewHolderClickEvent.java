/*
 * Pairs a click with the RecyclerView holder of the row that received it.
 */
package com.rentanex.drivedroid.ui.holders;

import android.support.v7.widget.RecyclerView;
import android.view.View;

public class OnViewHolderClickEvent<T extends RecyclerView.ViewHolder> {
	public T holder;

	public OnViewHolderClickEvent(T holder, View view) {
		this.holder = holder;
	}
}
