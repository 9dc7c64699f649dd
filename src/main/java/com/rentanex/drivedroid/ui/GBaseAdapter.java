/*
 * Generic list adapter over a List of items, where subclasses build each row through createView.
 */
package com.rentanex.drivedroid.ui;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import java.util.List;

public abstract class GBaseAdapter<T> extends BaseAdapter {
	protected Context context;
	private List<T> items;

	public GBaseAdapter(Context context, List<T> items) {
		this.context = context;
		this.items = items;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		// The id is the item's hashCode, so equal items share an id and ids need not be unique.
		return getItem(position).hashCode();
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		T item = items.get(position);
		return createView(item, convertView, parent);
	}

	/**
	 * Receives the recycled view from the list, so an implementation may reuse it.
	 */
	protected abstract View createView(T item, View convertView, ViewGroup parent);
}
