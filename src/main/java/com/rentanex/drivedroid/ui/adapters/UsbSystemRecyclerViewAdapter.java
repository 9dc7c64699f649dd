/*
 * Shows a list of UsbSystem entries in a RecyclerView and funnels the clicks of all rows into one
 * stream. onCreateViewHolder subscribes each new holder's clicks, tagged with that holder, into a
 * shared PublishSubject. onBindViewHolder fills a holder from the list by position, and clicks()
 * hands the subject to callers.
 */
package com.rentanex.drivedroid.ui.adapters;

import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import com.rentanex.drivedroid.models.view.UsbSystem;
import com.rentanex.drivedroid.ui.holders.OnViewHolderClickEvent;
import com.rentanex.drivedroid.ui.holders.UsbSystemViewHolder;

import java.util.List;

import rx.Observable;
import rx.Subscription;
import rx.android.events.OnClickEvent;
import rx.functions.Func1;
import rx.subjects.PublishSubject;
import rx.subscriptions.Subscriptions;

public class UsbSystemRecyclerViewAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

	/**
	 * A PublishSubject, so taps made before a caller subscribes through clicks() are not replayed.
	 */
	private PublishSubject<OnViewHolderClickEvent<UsbSystemViewHolder>> clickSubject;
	private List<UsbSystem> systems;
	private Subscription subscription;

	public UsbSystemRecyclerViewAdapter(List<UsbSystem> systems) {
		clickSubject = PublishSubject.create();

		this.systems = systems;
	}

	@Override
	public final RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		final UsbSystemViewHolder holder = UsbSystemViewHolder.create(parent);

		// Subscriptions.from bundles the earlier subscription with this holder's, so each new
		// holder adds to it instead of replacing it.
		subscription = Subscriptions.from(subscription, holder.getClicks()
				.map(new Func1<OnClickEvent, OnViewHolderClickEvent<UsbSystemViewHolder>>() {
					@Override
					public final OnViewHolderClickEvent<UsbSystemViewHolder> call(OnClickEvent args) {
						return new OnViewHolderClickEvent<UsbSystemViewHolder>(holder, args.view);
					}
				})
				.subscribe(clickSubject));

		return holder;
	}

	@Override
	public final void onBindViewHolder(RecyclerView.ViewHolder vh, int position) {
		// The constructor's list is kept by reference, so edits its owner makes to it are read
		// here.
		UsbSystem system = systems.get(position);
		((UsbSystemViewHolder) vh).bind(system);
	}

	@Override
	public final int getItemCount() {
		return systems.size();
	}

	public final Observable<OnViewHolderClickEvent<UsbSystemViewHolder>> clicks() { return clickSubject; }
}
