/*
 * Feeds a list of images, driven by an observable stream of list events, and turns taps on rows
 * into events. getItemViewType chooses a type per item, onCreateViewHolder builds a holder for
 * that type, and bindViewHolder hands the item to the holder's own bind. Every accepted type
 * yields a NormalViewHolder. It shows the title, size, file name, host state and picture, and
 * exposes clicks and long clicks as events carrying the image it last bound.
 */
package com.rentanex.drivedroid.components.images.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.Bind;
import butterknife.ButterKnife;

import com.jakewharton.rxbinding.view.RxView;
import com.rentanex.common.adapters.EventViewHolder;
import com.rentanex.common.adapters.ObservableListAdapter;
import com.rentanex.common.events.Event;
import com.rentanex.common.events.list.ListEvent;
import com.rentanex.common.views.EmptyImageSource;
import com.rentanex.common.views.ObservableImageView;
import com.rentanex.drivedroid.R;
import com.rentanex.drivedroid.components.images.data.Image;
import com.rentanex.drivedroid.components.images.events.NormalImageClickEvent;
import com.rentanex.drivedroid.components.images.events.NormalImageLongClickEvent;
import com.rentanex.drivedroid.components.images.views.ImageHostStatusView;
import com.rentanex.drivedroid.di.Components;
import com.rentanex.drivedroid.UserFileSize;

import java.io.File;

import javax.inject.Inject;

import rx.Observable;
import rx.functions.Func1;

public class ImageAdapter extends ObservableListAdapter<Image, ImageAdapter.BaseViewHolder> {

	/**
	 * Filled by the Components injection in the constructor, not by the constructor argument
	 * directly.
	 */
	@Inject
	Context context;

	public final int viewTypeNormal = 0;
	public final int viewTypeOne = 1;
	public final int viewTypeTwo = 2;
	public final int viewTypeThree = 3;

	static abstract class BaseViewHolder extends EventViewHolder {
		public BaseViewHolder(View itemView) {
			super(itemView);
		}

		public abstract void bind(int key, Image value);
	}

	static class NormalViewHolder extends BaseViewHolder {
		@Bind(R.id.title)
		TextView title;
		@Bind(R.id.size)
		TextView size;
		@Bind(R.id.fileName)
		TextView fileName;
		@Bind(R.id.logicalUnitState)
		ImageHostStatusView logicalUnitState;
		@Bind(R.id.image)
		ObservableImageView imageView;

		/**
		 * Last item given to bind. The click mappings read it when a click arrives, so a recycled
		 * row reports the image it shows now rather than the one it first showed.
		 */
		Image image;

		public NormalViewHolder(View itemView) {
			super(itemView);

			ButterKnife.bind(this, itemView);
		}

		@Override
		public Observable<Event> getEvents() {
			// Both streams listen on the row's root view, so a tap anywhere on the row counts. The
			// merged stream emits one event per click or long click.
			return Observable.merge(
					RxView.clicks(itemView).map(new Func1<Void, Event>() {
						@Override
						public Event call(Void aVoid) {
							return new NormalImageClickEvent(image);
						}
					}),
					RxView.longClicks(itemView).map(new Func1<Void, Event>() {
						@Override
						public Event call(Void aVoid) {
							return new NormalImageLongClickEvent(image);
						}
					})
			);
		}

		@Override
		public void bind(int key, Image value) {
			image = value;

			title.setText(value.getTitle());
			// Without a file entry the size reads "unknown". Otherwise the byte count from getSize
			// is formatted by UserFileSize.
			size.setText(value.getFileEntry() == null ? "unknown" : UserFileSize.fromBytes(value.getFileEntry().getSize()).toString());
			// Only the last path segment is shown; a physical path ending in /images/boot.img
			// shows boot.img.
			fileName.setText(new File(value.getPhysicalPath()).getName());
			logicalUnitState.setImage(value);

			// An image with no database entry gets an EmptyImageSource instead of a lookup through
			// the missing entry.
			imageView.setImage(value.getDatabaseEntry() == null ? new EmptyImageSource() : value.getDatabaseEntry().getImageSource());
		}

		public static NormalViewHolder create(ViewGroup parent) {
			// The parent is passed so the row layout's params resolve against it, while
			// attachToRoot false leaves attaching to the list.
			return new NormalViewHolder(
					LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item_image, parent, false)
			);
		}
	}

	public ImageAdapter(Context context, Observable<ListEvent<Image>> observableList) {
		super(observableList);

		Components.from(context)
				.inject(this);
	}

	@Override
	public int getItemViewType(int key, Image value) {
		// Images with a download entry get viewTypeOne, all others get viewTypeNormal.
		return value.getDownloadEntry() == null ? viewTypeNormal : viewTypeOne;
	}

	@Override
	public void bindViewHolder(BaseViewHolder holder, int key, Image value) {
		holder.bind(key, value);
	}

	@Override
	public BaseViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
		if (viewType == viewTypeNormal) {
			return NormalViewHolder.create(parent);
		}
		else if (viewType == viewTypeOne) {
			// an image still downloading is shown like any other
			return NormalViewHolder.create(parent);
		}
		else {
			// Reached by any type other than viewTypeNormal or viewTypeOne. getItemViewType as
			// written returns only those two.
			throw new UnsupportedOperationException();
		}
	}
}
