/*
 * Presents two adapters as one list: positions below A's count go to A, and the rest go to B
 * shifted down by A's count. View types are offset in the same way, and change notices from either
 * adapter are forwarded, so a ListView shows both lists in sequence.
 */
package com.rentanex.drivedroid.core.ui;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Adapter;
import android.widget.BaseAdapter;

public class MergeAdapter extends BaseAdapter {

	Adapter adapterA;
	Adapter adapterB;

	/**
	 * Both adapters must be non-null. The shared observer is never unregistered, so both adapters
	 * keep a reference to this one.
	 */
	public MergeAdapter(Adapter adaptA, Adapter adaptB) {
		adapterA = adaptA;
		adapterB = adaptB;
		// a change in either adapter is a change of the merged list
		DataSetObserver observer = new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		};
		adapterA.registerDataSetObserver(observer);
		adapterB.registerDataSetObserver(observer);
	}

	@Override
	public int getCount ()
	{
		// count is just combination of both
		return adapterA.getCount() + adapterB.getCount();
	}

	@Override
	public Object getItem(int position) {
		// Example: with 3 items in A and 2 in B, position 1 maps to A's item 1 and position 4 maps
		// to B's item 1.
		int Asize = adapterA.getCount();

		if (position < Asize)
			return adapterA.getItem(position);
		else
			return adapterB.getItem(position - Asize);
	}

	@Override
	public long getItemId(int position) {
		int Asize = adapterA.getCount();

		if (position < Asize)
			return adapterA.getItemId(position);
		else
			return adapterB.getItemId(position - Asize);
	}

	@Override
	public int getViewTypeCount() {
		// The sum covers every type returned by getItemViewType, since B's types are shifted past
		// A's.
		return adapterA.getViewTypeCount() + adapterB.getViewTypeCount();
	}

	/**
	 * B's view types follow A's, so a row is only recycled by the adapter that made it.
	 */
	@Override
	public int getItemViewType(int position) {
		int Asize = adapterA.getCount();

		if (position < Asize)
			return adapterA.getItemViewType(position);
		else
			return adapterA.getViewTypeCount() + adapterB.getItemViewType(position - Asize);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		int Asize = adapterA.getCount();

		// convertView is passed through unchanged; the offset view types keep the list from
		// handing a row built by A to B.
		if (position < Asize)
			return adapterA.getView(position, convertView, parent);
		else
			return adapterB.getView(position - Asize, convertView, parent);
	}

}
